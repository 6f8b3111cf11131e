// Stands in for Confluence's PageManager so the app can run here.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.VersionHistorySummary;
import com.atlassian.confluence.spaces.Space;

import java.util.Collection;
import java.util.List;

public interface PageManager {

    /**
     * The page or page version with this id, or null.
     */
    Page getPage(long id);

    /**
     * The pages of a space: only the current ones when currentOnly, else with their older versions.
     */
    List<Page> getPages(Space space, boolean currentOnly);

    List<Page> getPages(Collection<Long> ids);

    /**
     * The given version of the page, or null when there is none.
     */
    AbstractPage getOtherVersion(AbstractPage page, int version);

    List<Page> getDescendants(Page page);

    List<Page> getTopLevelPages(Space space);

    /**
     * Newest first.
     */
    List<VersionHistorySummary> getVersionHistorySummaries(AbstractPage page);
}
