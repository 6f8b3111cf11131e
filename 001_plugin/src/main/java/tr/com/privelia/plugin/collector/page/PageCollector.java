/*
 * Base for the page collectors. It holds the space, the warnings list, the page manager and the
 * attachment collector that subclasses use, plus an optional progress tracker that each checked
 * page ticks. Subclass constructors call detectRedundantPageCollections. That fills two id sets,
 * which shouldIgnore and shouldSkipDescendants answer from later, so a page under a fully selected
 * ancestor is not collected twice.
 */
package tr.com.privelia.plugin.collector.page;

import static java.lang.String.format;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;
import static org.springframework.util.CollectionUtils.isEmpty;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.ServiceAccessor;
import tr.com.privelia.plugin.collector.attachment.AttachmentCollector;
import tr.com.privelia.plugin.dto.CollectedPageMap;
import tr.com.privelia.plugin.dto.SelectedPage;
import tr.com.privelia.plugin.exception.BaselineParameterException;
import tr.com.privelia.plugin.progress.BaselineProgressTracker;
import tr.com.privelia.plugin.progress.SimpleBaselineProgress;
import tr.com.privelia.plugin.utils.Utils;

public abstract class PageCollector {

    protected static final Logger log = LoggerFactory.getLogger(PageCollector.class);

    protected final Space space;
    protected final List<String> warnings;
    /**
     * Fetched from ServiceAccessor once per collector instance.
     */
    protected final PageManager pageManager = ServiceAccessor.getPageManager();

    protected AttachmentCollector attachmentCollector = new AttachmentCollector();
    /**
     * Stays null until registerBaselineProgress is called, and progressUpdateEvent does nothing
     * while it is null.
     */
    protected SimpleBaselineProgress baselineProgress;

    /**
     * Both sets hold ids in the form returned by getNonPrefixId, and callers must query them in
     * that same form.
     */
    private final Set<String> selectedPageIdsToSkipDescendants = new HashSet<>();
    private final Set<String> selectedPageIdsToIgnore = new HashSet<>();

    protected PageCollector(Space space) {
        this.space = space;
        this.warnings = new ArrayList<>();
    }

    /**
     * Identify SimpleBaseline Operation
     * to send instant progress
     * to properly update status
     * to baseline admin ui.
     *
     * @param operationId id of the tracked baseline operation
     */
    public void registerBaselineProgress(UUID operationId) {
        // The progress registered under operationId must be a SimpleBaselineProgress, or the cast
        // throws ClassCastException.
        baselineProgress = (SimpleBaselineProgress) BaselineProgressTracker.getProgress(operationId);
    }

    public void progressUpdateEvent() {
        if (nonNull(baselineProgress)) {
            baselineProgress.tick();
        }
    }

    public abstract CollectedPageMap collect() throws BaselineParameterException;

    /**
     * Returns the list itself, so warnings added after this call also show up in it.
     */
    public List<String> getWarnings() {
        return warnings;
    }

    public boolean shouldSkipDescendants(String selectedPageId) {
        return selectedPageIdsToSkipDescendants.contains(selectedPageId);
    }

    public boolean shouldIgnore(String selectedPageId) {
        return selectedPageIdsToIgnore.contains(selectedPageId);
    }

    /**
     * Iterates over fully or partially selected pages and find redundant
     * pages collection.
     * <p>
     * 1. If a selected page at its latest version has a fully selected ancestor,
     * the selected page is ignored.
     * <p>
     * 2. If a fully selected page at a specific version has a fully selected ancestor,
     * its descendants are skipped, they are collected under the ancestor.
     *
     * @param partiallySelectedPages
     * @param fullySelectedPages
     */
    protected void detectRedundantPageCollections(List<SelectedPage> partiallySelectedPages, List<SelectedPage> fullySelectedPages) {
        // Returns early when there is no fully selected page (so no ancestor can match), when the
        // partial list is null, or when only one page is selected in total.
        if (isEmpty(fullySelectedPages) || isNull(partiallySelectedPages) || fullySelectedPages.size() + partiallySelectedPages.size() == 1) {
            return;
        }

        // Fully selected entries are written after partial ones, so an id that appears in both
        // lists counts as fully selected.
        Map<String, String> pageIdToSelectionType = new HashMap<>();

        partiallySelectedPages.forEach(page -> pageIdToSelectionType.put(page.getNonPrefixId(), "partially"));
        fullySelectedPages.forEach(page -> pageIdToSelectionType.put(page.getNonPrefixId(), "fully"));

        partiallySelectedPages.forEach(page -> checkRedundantSelection(page, pageIdToSelectionType, false));
        fullySelectedPages.forEach(page -> checkRedundantSelection(page, pageIdToSelectionType, true));
    }

    private void checkRedundantSelection(SelectedPage selectedPage, Map<String, String> pageIdToSelectionType, boolean isFullySelected) {
        // Redundancy is judged on the page as fetched by id, and its ancestors come from that
        // page.
        Page page = pageManager.getPage(Utils.convertPageId(selectedPage.getId()));
        if (page == null) {
            warnings.add(format("Page not found with id %s.", selectedPage.getId()));
            return;
        }

        // The first ancestor whose id string is marked fully selected in the map decides the
        // outcome.
        Page fullySelectedAncestor = page.getAncestors().stream()
                .filter(ancestor -> "fully".equals(pageIdToSelectionType.get(ancestor.getIdAsString())))
                .findFirst()
                .orElse(null);

        if (fullySelectedAncestor == null) {
            return;
        }

        // A latest-version selection under a fully selected ancestor is dropped, whether it was
        // partial or full. A fully selected specific version is still collected, but its
        // descendants are left to the ancestor. A partial specific version is kept.
        if (selectedPage.isLatestVersion()) {
            this.selectedPageIdsToIgnore.add(selectedPage.getNonPrefixId());
        } else if (isFullySelected) {
            this.selectedPageIdsToSkipDescendants.add(selectedPage.getNonPrefixId());
        }
    }
}
