/*
 * Reports whether a page suits a baseline by date, by keyword, or not at all, optionally with the
 * page that was checked.
 */
package tr.com.privelia.plugin.dto;

import com.atlassian.confluence.pages.Page;

public class SuitabilityCheckResult {

    private Page page;
    private final Suitability suitability;

    /**
     * Leaves the page null, so getPage returns null for results built this way.
     */
    public SuitabilityCheckResult(Suitability suitability) {
        this.suitability = suitability;
    }

    public SuitabilityCheckResult(Page page, Suitability suitability) {
        this.page = page;
        this.suitability = suitability;
    }

    public Page getPage() {
        return page;
    }

    public Suitability getSuitability() {
        return suitability;
    }

    /**
     * Date match and keyword match are separate outcomes, and a result carries exactly one of them
     * or NOT_SUITABLE.
     */
    public enum Suitability {
        NOT_SUITABLE,
        DATE_SUITABLE,
        KEYWORD_SUITABLE
    }
}
