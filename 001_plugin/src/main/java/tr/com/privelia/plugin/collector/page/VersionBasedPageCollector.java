/*
 * Collects pages at explicitly chosen versions, where each selection names a page and either
 * "latest" or a version number. Collection runs the partial selections, then the fully selected
 * pages, then the descendants of fully selected pages, all writing into one CollectedPageMap keyed
 * by page id. Selecting the same page twice is accepted only when both selections resolve to the
 * same version. Otherwise collection stops with an exception. Descendants never replace an entry
 * that is already present.
 */
package tr.com.privelia.plugin.collector.page;

import static java.lang.String.format;
import static java.util.Objects.isNull;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;

import java.util.List;
import java.util.Objects;

import tr.com.privelia.plugin.dto.CollectedAttachment;
import tr.com.privelia.plugin.dto.CollectedPage;
import tr.com.privelia.plugin.dto.CollectedPageMap;
import tr.com.privelia.plugin.dto.SelectedPage;
import tr.com.privelia.plugin.exception.BaselineParameterException;
import tr.com.privelia.plugin.exception.DuplicatePageSelectionWithNonMatchingVersionsException;
import tr.com.privelia.plugin.exception.InvalidFullySelectedPagesParameterException;
import tr.com.privelia.plugin.exception.InvalidPartiallySelectedPagesParameterException;
import tr.com.privelia.plugin.utils.Utils;

public class VersionBasedPageCollector extends PageCollector {

    private final List<SelectedPage> partiallySelectedPages;
    private final List<SelectedPage> fullySelectedPages;
    private final CollectedPageMap collectedPages;

    public VersionBasedPageCollector(Space space, List<SelectedPage> partiallySelectedPages, List<SelectedPage> fullySelectedPages) {
        super(space);

        this.partiallySelectedPages = partiallySelectedPages;
        this.fullySelectedPages = fullySelectedPages;
        collectedPages = new CollectedPageMap();
        // Fills the inherited ignore and skip-descendants sets before collect() reads them.
        detectRedundantPageCollections(partiallySelectedPages, fullySelectedPages);
    }

    @Override
    public CollectedPageMap collect() throws BaselineParameterException {
        // A null list makes the constructor's redundancy check return early, so the failure
        // surfaces here instead.
        if (isNull(partiallySelectedPages)) {
            throw new InvalidPartiallySelectedPagesParameterException();
        }

        if (isNull(fullySelectedPages)) {
            throw new InvalidFullySelectedPagesParameterException();
        }

        // Explicit selections go in first, so the descendant pass finds those pages in the map and
        // leaves their chosen versions alone.
        processPartiallySelectedPages();
        processFullySelectedPages();
        processFullySelectedDescents();

        return collectedPages;
    }

    private void processPartiallySelectedPages() throws DuplicatePageSelectionWithNonMatchingVersionsException {
        for (SelectedPage selectedPage : partiallySelectedPages) {
            if (shouldIgnore(selectedPage.getNonPrefixId())) {
                log.info("Skipping redundantly selected partially page: {}", selectedPage.getId());
                continue;
            }

            collectPageIfSuitable(selectedPage);
        }
    }

    private void processFullySelectedPages() throws DuplicatePageSelectionWithNonMatchingVersionsException {
        for (SelectedPage selectedPage : fullySelectedPages) {
            if (shouldIgnore(selectedPage.getNonPrefixId())) {
                log.info("Skipping redundantly selected fully page: {}", selectedPage.getId());
                continue;
            }

            collectPageIfSuitable(selectedPage);
        }
    }

    /**
     * "latest" keeps the page as fetched. Any other version string must parse as an int and is
     * swapped for that version; for example, version "3" calls getOtherVersion(page, 3).
     */
    public void collectPageIfSuitable(SelectedPage selectedPage) throws DuplicatePageSelectionWithNonMatchingVersionsException {

        long pageId = Utils.convertPageId(selectedPage.getId());
        Page page = pageManager.getPage(pageId);

        if (Objects.isNull(page)) {
            warnings.add(format("Page not found with id %s.", pageId));
            return;
        }

        if (!selectedPage.getVersion().equals("latest")) {
            int pageVersion = Integer.parseInt(selectedPage.getVersion());
            page = (Page) pageManager.getOtherVersion(page, pageVersion);
            if (Objects.isNull(page)) {
                warnings.add(format("Page %d was not included because version %d not found.", pageId, pageVersion));
                return;
            }

            if (!page.isCurrent()) {
                warnings.add(format("Page %d was not included because it's not current.", pageId));
                return;
            }
        }

        // A repeat selection must match the first one on both the version string and the resolved
        // version number. For example, "latest" followed by "7" throws even when 7 is the latest
        // version. A matching repeat adds nothing but still ticks progress.
        if (collectedPages.containsPageWithAnyVersion(page)) {
            CollectedPage existsPage = collectedPages.getCollectedPageWithAnyVersionOfPage(page);
            if (!existsPage.getUsingSelectedPage().getVersion().equals(selectedPage.getVersion()) ||
                    existsPage.getCollectedPageVersion().getVersion() != page.getVersion()) {

                throw new DuplicatePageSelectionWithNonMatchingVersionsException();

            }
        } else {
            List<CollectedAttachment> attachments;

            // A latest selection takes the current attachments, a specific version those up to its modification date
            if (selectedPage.getVersion().equals("latest")) {
                attachments = attachmentCollector.collect(page);
            } else {
                attachments = attachmentCollector.collect(page, page.getLastModificationDate());
            }

            collectedPages.put(page.getIdAsString(), new CollectedPage(selectedPage, page, attachments));
        }
        progressUpdateEvent();
    }

    public void processFullySelectedDescents() {
        for (SelectedPage selectedPage : fullySelectedPages) {

            // Set when this page is a specific version under a fully selected ancestor, whose own
            // descendant walk reaches these pages.
            if (shouldSkipDescendants(selectedPage.getNonPrefixId())) {
                log.info("Skipping descendants of fully selected page. They will be collected under another fully selected page: {}", selectedPage.getId());
                continue;
            }

            long pageId = Utils.convertPageId(selectedPage.getId());
            // Descendants are fetched from the page as stored under the id, not from the selected
            // version.
            Page page = pageManager.getPage(pageId);

            if (Objects.isNull(page)) {
                warnings.add(format("Page not found with id %s.", pageId));
                continue;
            }

            for (Page descent : pageManager.getDescendants(page)) {

                // A non-current descendant is skipped before the progress tick, so it does not
                // advance progress.
                if (!descent.isCurrent()) {
                    warnings.add(format("Page %d was not included because it's not current.", descent.getId()));
                    continue;
                }

                if (!collectedPages.containsPageWithAnyVersion(descent)) {
                    List<CollectedAttachment> attachments;
                    // A descendant equal to its latest version gets current attachments. Otherwise
                    // it gets the attachments up to its modification date.
                    if (descent.equals(descent.getLatestVersion())) {
                        attachments = attachmentCollector.collect(descent);
                    } else {
                        attachments = attachmentCollector.collect(descent, descent.getLastModificationDate());
                    }

                    // Descendants are recorded with their own version number
                    SelectedPage sPage = new SelectedPage("bsl_" + descent.getId(), descent.getVersion());
                    CollectedPage collectedPage = new CollectedPage(sPage, descent, attachments);
                    collectedPages.put(descent.getIdAsString(), collectedPage);
                }
                // Ticks once for each current descendant, including those already in the map.
                progressUpdateEvent();
            }

        }
    }

}
