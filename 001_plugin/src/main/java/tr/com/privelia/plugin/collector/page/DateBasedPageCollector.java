/*
 * Collects, for a baseline date and an optional keyword, the newest version of each chosen page
 * that was last modified on or before that date and, when a keyword is given, whose version
 * comment contains it. Pages come either from the whole space or from the partially and fully
 * selected lists, and fully selected pages bring their descendants too. Each accepted version goes
 * into one shared CollectedPageMap keyed by page id. Its attachments are taken as of the baseline
 * date or as of that version's own modification date. Redundant selections are worked out once in
 * the constructor and consulted while the lists are walked.
 */
package tr.com.privelia.plugin.collector.page;

import static java.lang.Boolean.TRUE;
import static java.lang.String.format;
import static tr.com.privelia.plugin.dto.SuitabilityCheckResult.Suitability.DATE_SUITABLE;
import static tr.com.privelia.plugin.dto.SuitabilityCheckResult.Suitability.KEYWORD_SUITABLE;
import static tr.com.privelia.plugin.dto.SuitabilityCheckResult.Suitability.NOT_SUITABLE;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.dto.CollectedAttachment;
import tr.com.privelia.plugin.dto.CollectedPage;
import tr.com.privelia.plugin.dto.CollectedPageMap;
import tr.com.privelia.plugin.dto.SelectedPage;
import tr.com.privelia.plugin.dto.SuitabilityCheckResult;
import tr.com.privelia.plugin.dto.SuitabilityCheckResult.Suitability;
import tr.com.privelia.plugin.utils.Utils;

public class DateBasedPageCollector extends PageCollector {

    private static final Logger log = LoggerFactory.getLogger(DateBasedPageCollector.class);
    private final Date baselineDate;
    private final String baselineKeyword;
    private final Boolean selectAllPages;
    private final List<SelectedPage> partiallySelectedPages;
    private final List<SelectedPage> fullySelectedPages;
    private final CollectedPageMap collectedPages;

    public DateBasedPageCollector(Space space, Date baselineDate, String baselineKeyword, Boolean selectAllPages,
                                  List<SelectedPage> partiallySelectedPages, List<SelectedPage> fullySelectedPages) {
        super(space);
        this.baselineDate = baselineDate;
        this.baselineKeyword = baselineKeyword;
        this.selectAllPages = selectAllPages;
        this.partiallySelectedPages = partiallySelectedPages;
        this.fullySelectedPages = fullySelectedPages;
        collectedPages = new CollectedPageMap();
        // Fills the inherited ignore set before collect() runs, so the shouldIgnore checks in both
        // list passes see it.
        detectRedundantPageCollections(partiallySelectedPages, fullySelectedPages);
    }

    @Override
    public CollectedPageMap collect() {
        // With select-all, every page the page manager returns for the space is checked, and
        // neither selection list is read.
        if (selectAllPages) {
            for (Page page : pageManager.getPages(space, TRUE)) {
                collectPageIfSuitable(page);
            }
            return collectedPages;
        }

        // Partial selections go first, so descendants of fully selected pages that are already in
        // the map are not checked again.
        processPartiallySelectedPages();
        processFullySelectedPages();

        return collectedPages;
    }

    private void processFullySelectedPages() {
        for (SelectedPage selectedPage : fullySelectedPages) {
            if (shouldIgnore(selectedPage.getNonPrefixId())) {
                log.info("Skipping redundantly selected fully page: {}", selectedPage.getId());
                continue;
            }
            Page fullySelectedPage = pageManager.getPage(Utils.convertPageId(selectedPage.getId()));
            if (Objects.isNull(fullySelectedPage)) {
                warnings.add(format("Page not found with id %s.", selectedPage.getId()));
                continue;
            }
            // Descendants already in the map under any version are skipped. The fully selected
            // page itself is checked after its descendants and without that guard.
            pageManager.getDescendants(fullySelectedPage).forEach(descent -> {
                if (!collectedPages.containsPageWithAnyVersion(descent)) {
                    collectPageIfSuitable(descent);
                }
            });
            collectPageIfSuitable(fullySelectedPage);
        }
    }

    private void processPartiallySelectedPages() {
        for (SelectedPage selectedPage : partiallySelectedPages) {
            if (shouldIgnore(selectedPage.getNonPrefixId())) {
                log.info("Skipping redundantly selected partially page: {}", selectedPage.getId());
                continue;
            }
            Page partiallySelectedPage = pageManager.getPage(Utils.convertPageId(selectedPage.getId()));
            if (Objects.isNull(partiallySelectedPage)) {
                warnings.add(format("Page not found with id %s.", selectedPage.getId()));
                continue;
            }
            collectPageIfSuitable(partiallySelectedPage);
        }
    }

    /**
     * Records the page's own id and version number as the selection that a CollectedPage keeps.
     */
    private void collectPageIfSuitable(Page selectedPageVersion) {
        SelectedPage selectedPage = new SelectedPage(selectedPageVersion.getIdAsString(), selectedPageVersion.getVersion());
        collectPageIfSuitable(selectedPage, selectedPageVersion);
    }

    private void collectPageIfSuitable(SelectedPage selectedPage, Page selectedPageVersion) {
        SuitabilityCheckResult suitabilityCheckResult = findLatestVersionByDateAndKeyword(selectedPageVersion);

        // Unsuitable pages add nothing, but the progress tick below still runs, so every checked
        // page advances progress once.
        if (!suitabilityCheckResult.getSuitability().equals(NOT_SUITABLE)) {

            Page suitablePage = suitabilityCheckResult.getPage();
            List<CollectedAttachment> collectedAttachments;

            // A date match takes attachments as they were at the baseline date. A keyword match
            // takes them as of the matched version's modification date, which is never later than
            // the baseline date.
            if (suitabilityCheckResult.getSuitability() == DATE_SUITABLE) {
                collectedAttachments = attachmentCollector.collect(suitablePage, baselineDate);
            } else {
                collectedAttachments = attachmentCollector.collect(suitablePage, suitablePage.getLastModificationDate());
            }

            CollectedPage collectedPage = new CollectedPage(selectedPage, suitablePage, collectedAttachments);

            collectedPages.put(suitablePage.getIdAsString(), collectedPage);
        }
        progressUpdateEvent();
    }

    /**
     * Walks version numbers down from the given page's version to 1 and returns the first version
     * that passes. For example, if version 5 was modified after the baseline date and version 4
     * before it, version 4 is returned. A null or non-current starting page fails before the loop,
     * and a page with no passing version adds a warning.
     */
    private SuitabilityCheckResult findLatestVersionByDateAndKeyword(Page page) {

        if (Objects.isNull(page)) {
            log.warn("Page could not be found for suitability check.");
            return new SuitabilityCheckResult(NOT_SUITABLE);
        }

        if (!page.isCurrent()) {
            warnings.add(format("Page %d was not included because it's not current.", page.getId()));
            return new SuitabilityCheckResult(NOT_SUITABLE);
        }

        for (int pageVersion = page.getVersion(); pageVersion > 0; pageVersion--) {
            Page olderVersion = (Page) pageManager.getOtherVersion(page, pageVersion);
            Suitability suitability = isPageSuitableForBaseline(olderVersion);

            if (!suitability.equals(NOT_SUITABLE)) {
                return new SuitabilityCheckResult(olderVersion, suitability);
            }
        }

        warnings.add(format("Page %d doesn't have a suitable version for date condition.", page.getId()));

        return new SuitabilityCheckResult(NOT_SUITABLE);
    }

    /**
     * Checks run in this order: the page exists, it is current, it has a modification date, it is
     * not later than baselineDate, and then the keyword. An equal date passes, because only
     * compareTo > 0 rejects.
     */
    private Suitability isPageSuitableForBaseline(Page page) {
        if (Objects.isNull(page)) {
            log.warn("Page could not be found for suitability check.");
            return NOT_SUITABLE;
        }

        if (!page.isCurrent()) {
            log.warn(format("Page %d was not included because it's not current.", page.getId()));
            return NOT_SUITABLE;
        }

        // Some pages can have a null modification date and cannot be compared to the baseline date
        if (Objects.isNull(page.getLastModificationDate())) {
            log.warn("No creation or modification date for Page: id: {}, title: {}, spaceKey: {}. It is not suitable for baseline.",
                    page.getLatestVersion().getIdAsString(), page.getTitle(), page.getSpaceKey());
            return NOT_SUITABLE;
        }

        if (page.getLastModificationDate().compareTo(baselineDate) > 0) {
            return NOT_SUITABLE;
        }

        // With no keyword, the date alone makes a version suitable.
        if (Objects.isNull(baselineKeyword) || baselineKeyword.isEmpty()) {
            return DATE_SUITABLE;
        }

        // The keyword is matched case-insensitively as a substring of the version comment. A miss
        // returns NOT_SUITABLE, so the caller moves on to the next older version.
        if (Objects.nonNull(page.getVersionComment()) && page.getVersionComment().toLowerCase().contains(baselineKeyword.toLowerCase())) {
            return KEYWORD_SUITABLE;
        }

        return NOT_SUITABLE;
    }

}
