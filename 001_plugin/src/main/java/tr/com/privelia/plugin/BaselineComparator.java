package tr.com.privelia.plugin;

import java.util.Comparator;
import java.util.Date;

import tr.com.privelia.plugin.dto.BaselineSummary;

/**
 * Orders a space's baselines newest first by creation date, then by name. Names are unique in a
 * space, so no two distinct baselines compare equal. A missing date sorts last.
 */
public class BaselineComparator implements Comparator<BaselineSummary> {

    private static final Comparator<BaselineSummary> ORDER = Comparator
            .comparing(BaselineSummary::getCreationDate, Comparator.nullsLast(Comparator.<Date>reverseOrder()))
            .thenComparing(BaselineSummary::getName, Comparator.nullsLast(Comparator.<String>naturalOrder()));

    @Override
    public int compare(BaselineSummary baseline1, BaselineSummary baseline2) {
        return ORDER.compare(baseline1, baseline2);
    }
}
