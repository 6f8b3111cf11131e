package tr.com.privelia.plugin;

import java.util.Comparator;

import tr.com.privelia.plugin.rest.PageInBaseline;

/**
 * Orders the baselines that hold one page as BaselineComparator orders the baselines.
 */
public class PageInBaselineComparator implements Comparator<PageInBaseline> {

    private final BaselineComparator baselineComparator = new BaselineComparator();

    @Override
    public int compare(PageInBaseline page1, PageInBaseline page2) {
        return baselineComparator.compare(page1.getBaseline(), page2.getBaseline());
    }
}
