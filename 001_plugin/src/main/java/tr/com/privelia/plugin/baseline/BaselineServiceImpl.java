/*
 * Creates, reads, lists, searches and compares baselines, which are stored snapshots of the page
 * and attachment versions of a space, delegating storage to BaselineDatabaseManager. Creation
 * checks the caller's VIEW permission on the space, asks a PageCollector to gather page versions,
 * turns them into a flat, path-sorted list of page and attachment documents, and persists that
 * list, reporting progress through BaselineProgressTracker under the operation id.
 * startBaselineCreation runs the same creation inside a long-running task and records a failed
 * progress if it throws. Comparison matches documents of two baselines by id into one-sided and
 * common groups, then drops documents on pages the current user cannot view. Creation switches the
 * thread's Hibernate session cache mode and restores it afterwards.
 */
package tr.com.privelia.plugin.baseline;

import com.atlassian.confluence.core.persistence.hibernate.CacheMode;
import com.atlassian.confluence.core.persistence.hibernate.SessionCacheModeThreadLocal;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.longrunning.ConfluenceAbstractLongRunningTask;
import com.atlassian.confluence.util.longrunning.LongRunningTaskManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.BaselineDocumentPathComparator;
import tr.com.privelia.plugin.CommonDocumentPathComparator;
import tr.com.privelia.plugin.VersionSpecificLongRunningTaskManager;
import tr.com.privelia.plugin.VersionSpecificPermissionManager;
import tr.com.privelia.plugin.baseline.parameter.BaselineCompareParameterBuilder;
import tr.com.privelia.plugin.baseline.parameter.BaselineCreateParameters;
import tr.com.privelia.plugin.baseline.request.BaselineCreateRequest;
import tr.com.privelia.plugin.collector.factory.PageCollectorFactory;
import tr.com.privelia.plugin.collector.page.PageCollector;
import tr.com.privelia.plugin.database.BaselineDatabaseManager;
import tr.com.privelia.plugin.dto.Baseline;
import tr.com.privelia.plugin.dto.BaselineAttachment;
import tr.com.privelia.plugin.dto.BaselineCreateResult;
import tr.com.privelia.plugin.dto.BaselineDocument;
import tr.com.privelia.plugin.dto.BaselineDocumentType;
import tr.com.privelia.plugin.dto.BaselineDocumentTypeQuery;
import tr.com.privelia.plugin.dto.BaselinePage;
import tr.com.privelia.plugin.dto.BaselineSummary;
import tr.com.privelia.plugin.dto.CollectedAttachment;
import tr.com.privelia.plugin.dto.CollectedPage;
import tr.com.privelia.plugin.dto.CollectedPageMap;
import tr.com.privelia.plugin.dto.CommonBaselineAttachmentPair;
import tr.com.privelia.plugin.dto.CommonBaselineDocumentPair;
import tr.com.privelia.plugin.dto.CommonBaselinePagePair;
import tr.com.privelia.plugin.dto.CompareResult;
import tr.com.privelia.plugin.dto.impl.BaselineAttachmentImpl;
import tr.com.privelia.plugin.dto.impl.BaselineImpl;
import tr.com.privelia.plugin.dto.impl.BaselinePageImpl;
import tr.com.privelia.plugin.exception.BaselineParameterException;
import tr.com.privelia.plugin.exception.SpaceNotFoundException;
import tr.com.privelia.plugin.manager.LongRunningTaskManagerFactory;
import tr.com.privelia.plugin.manager.PermissionManagerFactory;
import tr.com.privelia.plugin.progress.BaselineProgressPhaseType;
import tr.com.privelia.plugin.progress.BaselineProgressTracker;
import tr.com.privelia.plugin.progress.PhasedBaselineProgress;
import tr.com.privelia.plugin.progress.SimpleBaselineProgress;
import tr.com.privelia.plugin.utils.Utils;

/**
 * Holds no per-request state: each call reads the authenticated user from
 * AuthenticatedUserThreadLocal, so every public method acts for whoever is logged in on the
 * calling thread.
 */
public class BaselineServiceImpl implements BaselineService {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaselineServiceImpl.class);

    private PageManager pageManager;
    private BaselineDatabaseManager baselineDatabaseManager;
    private VersionSpecificPermissionManager permissionManager;
    private VersionSpecificLongRunningTaskManager longRunningTaskManager;

    /**
     * The injected permission and long-running task managers are not used directly but wrapped by
     * their factories, and every later call goes through the wrappers.
     */
    public BaselineServiceImpl(PageManager pageManager, BaselineDatabaseManager baselineDatabaseManager, PermissionManager permissionManager, LongRunningTaskManager longRunningTaskManager) {
        this.pageManager = pageManager;
        this.baselineDatabaseManager = baselineDatabaseManager;
        this.permissionManager = PermissionManagerFactory.getPermissionManager(permissionManager);
        this.longRunningTaskManager = LongRunningTaskManagerFactory.getLongRunningTaskManager(longRunningTaskManager);
    }

    @Override
    public Baseline getBaseline(Space space, String baselineName, BaselineDocumentTypeQuery documentType) {
        // Asks for page 1 with a page size of Integer.MAX_VALUE so that every document of the
        // baseline lands in a single result page.
        return baselineDatabaseManager.getBaseline(space, baselineName, 1, Integer.MAX_VALUE, documentType);
    }

    @Override
    public Baseline getBaseline(Space space, String baselineName, int pageNumber, int pageSize, BaselineDocumentTypeQuery documentType) {
        return baselineDatabaseManager.getBaseline(space, baselineName, pageNumber, pageSize, documentType);
    }

    @Override
    public BaselineCreateResult createBaseline(BaselineCreateParameters parameters, BaselineCreateRequest createRequest) throws BaselineParameterException {
        // Session caching is set to IGNORE for the whole creation, which may load many page
        // versions; the finally block sets it back to NORMAL whether creation succeeds or throws.
        SessionCacheModeThreadLocal.set(CacheMode.IGNORE);
        try {
            // Permission is checked before any page is collected; a user without VIEW on the space
            // gets SpaceNotFoundException and nothing is read or written.
            boolean userHasPermissonToViewSpace = permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, parameters.getSpace());
            if (!userHasPermissonToViewSpace) {
                throw new SpaceNotFoundException();
            }
            PageCollector pageCollector = PageCollectorFactory.getPageCollector(parameters);
            // The count only sizes the progress bar, so it is computed from the selection before
            // collection rather than from what the collector later returns.
            int pageCount = calculatePageCount(parameters, pageCollector);
            // A total of zero would leave the progress with nothing to count, so it is raised to
            // 1; for example an empty selection gives a total of 1, and setCompleted below still
            // finishes it.
            SimpleBaselineProgress baselineProgress = new SimpleBaselineProgress(pageCount > 0 ? pageCount : 1); // default `count` to 1 if represents no page
            UUID operationId = parameters.getOperationId();
            // Progress is only tracked when the caller supplied an operation id; the same id is
            // given to the tracker and to the collector so that both refer to one progress entry.
            if (operationId != null) {
                BaselineProgressTracker.addProgress(operationId, baselineProgress);
                pageCollector.registerBaselineProgress(operationId); // register the progress to collector
            }
            CollectedPageMap collectedPages = pageCollector.collect();
            // The creation date is the current time while the baseline date comes from the
            // parameters, so the two can differ; the creator name comes from the thread's
            // authenticated user.
            Baseline baseline = new BaselineImpl(parameters.getBaselineName(), new Date(), parameters.getBaselineDate(),
                    parameters.getSpace().getKey(), AuthenticatedUserThreadLocal.get().getName(),
                    parameters.getBaselineKeyword(),
                    getBaselineDocuments(collectedPages));
            // Completion is reported only after the baseline is stored; if persisting throws, the
            // progress stays incomplete and the exception leaves this method after the cache mode
            // is reset.
            baselineDatabaseManager.persistBaseline(parameters.getSpace(), baseline, createRequest);
            baselineProgress.setCompleted();
            // Collector warnings are handed back beside the baseline instead of failing the
            // creation.
            return new BaselineCreateResult(baseline, pageCollector.getWarnings());
        } finally {
            SessionCacheModeThreadLocal.set(CacheMode.NORMAL);
        }
    }

    @Override
    public void startBaselineCreation(BaselineCreateParameters parameters, BaselineCreateRequest createRequest) {
        // The task's name key and display name call toString on the operation id, so this method
        // needs parameters with a non-null operation id.
        longRunningTaskManager.startLongRunningTask(AuthenticatedUserThreadLocal.get(), new ConfluenceAbstractLongRunningTask() {
            @Override
            public String getNameKey() {
                return "bsl-create-" + parameters.getOperationId().toString();
            }

            @Override
            public String getName() {
                return "Baseline Create - " + parameters.getOperationId().toString();
            }

            @Override
            protected void runInternal() {
                // Any exception from creation is caught here so the task thread does not end with
                // it; it is logged and turned into a failed progress that a poller reading the
                // tracker by operation id can see.
                try {
                    createBaseline(parameters, createRequest);
                } catch (Exception e) {
                    LOGGER.error("An error occurred during baseline creation.", e);
                    createFailedProgress(parameters.getOperationId());
                }
            }
        });
    }

    /**
     * Builds a one-step progress already marked failed and registers it under the operation id; a
     * null id means no one is tracking, so nothing is recorded. Errors while doing so are only
     * logged, since this already runs on a failure path.
     */
    private void createFailedProgress(UUID operationId) {
        if (operationId != null) {
            try {
                SimpleBaselineProgress baselineProgress = new SimpleBaselineProgress(1);
                baselineProgress.setFailed();
                BaselineProgressTracker.addProgress(operationId, baselineProgress);
            } catch (Exception e) {
                LOGGER.error("An error occurred during creation of failed progress.", e);
            }
        }
    }

    /**
     * Estimates how many pages creation will visit. With "select all" it is the number of pages
     * returned for the space; otherwise it is the union of fully selected pages, their descendants
     * and partially selected pages.
     */
    private int calculatePageCount(BaselineCreateParameters parameters, PageCollector pageCollector) {
        int pageCount = 0;
        if (parameters.getSelectAllPages()) {
            pageCount = pageManager.getPages(parameters.getSpace(), true).size();
        } else {
            Set<Page> pages = new HashSet<>();
            // Ids the collector says to ignore are dropped before parsing; the prefix-free id must
            // be a decimal long or Long.parseLong throws NumberFormatException.
            List<Long> fullySelectedIds = parameters.getFullySelectedPages().stream()
                    .filter(selectedPage -> !pageCollector.shouldIgnore(selectedPage.getNonPrefixId()))
                    .map(selectedPage -> Long.parseLong(selectedPage.getNonPrefixId()))
                    .collect(Collectors.toList());
            List<Long> partiallySelectedIds = parameters.getPartiallySelectedPages().stream()
                    .filter(selectedPage -> !pageCollector.shouldIgnore(selectedPage.getNonPrefixId()))
                    .map(selectedPage -> Long.parseLong(selectedPage.getNonPrefixId()))
                    .collect(Collectors.toList());
            List<Page> fullySelected = pageManager.getPages(fullySelectedIds);
            List<Page> partiallySelected = pageManager.getPages(partiallySelectedIds);
            // Only fully selected pages bring in their descendants, and not when the collector
            // says to skip them; partially selected pages count just themselves.
            fullySelected.forEach(page -> {
                if (!pageCollector.shouldSkipDescendants(page.getIdAsString())) {
                    pages.addAll(page.getDescendants());
                }
            });
            // The HashSet makes overlaps count once: fully selected A with children B and C, plus
            // partially selected B, gives {A, B, C}, a count of 3.
            pages.addAll(fullySelected);
            pages.addAll(partiallySelected);
            pageCount += pages.size();
        }
        return pageCount;
    }

    @Override
    public void deleteBaseline(Space space, String baselineName) {
        baselineDatabaseManager.deleteBaseline(space, baselineName);
    }

    @Override
    public boolean doesBaselineNameExist(Space space, String baselineName) {
        // Linear, case-sensitive scan over every stored name; a null baselineName throws on the
        // first comparison, and a space with no baselines returns false.
        Iterable<String> baselineNames = getBaselineNames(space);
        for (String name : baselineNames) {
            if (baselineName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isBaselineNameTooLong(String baselineName) {
        return baselineDatabaseManager.isBaselineNameTooLong(baselineName);
    }

    @Override
    public List<String> getBaselineNames(Space space) {
        return baselineDatabaseManager.getAllBaselineNames(space);
    }

    /**
     * Builds an unsaved baseline describing the space as it is now, named after the space with a "
     * [LATEST]" suffix and with no dates, creator or keyword, so it can be compared like a stored
     * baseline.
     */
    @Override
    public Baseline getSpaceAsBaseline(Space space, PhasedBaselineProgress baselineProgress) {
        List<BaselineDocument> baselineDocuments = new ArrayList<>();
        List<Page> pagesOfSpace = pageManager.getPages(space, true);

        for (Page page : pagesOfSpace) {
            List<BaselineAttachment> baselineAttachments = new ArrayList<>();
            List<Attachment> attachmentsOfPage = page.getAttachments();

            // Older attachment versions are skipped so each attachment appears once, at its newest
            // version.
            for (Attachment attachment : attachmentsOfPage) {
                if (!attachment.isLatestVersion()) {
                    continue;
                }
                // An attachment's path is its page's path plus the page title and " \\", which
                // places it below its page when documents are ordered by path.
                baselineAttachments.add(new BaselineAttachmentImpl(
                        attachment.getIdAsString(),
                        attachment.getTitle(),
                        Utils.generatePagePath(page) + page.getTitle() + " \\",
                        Integer.toString(attachment.getVersion()),
                        attachment.getDownloadPath(),
                        attachment.getCreationDate(),
                        page.getIdAsString()
                ));
            }
            BaselinePage baselinePage = new BaselinePageImpl(
                    page.getIdAsString(),
                    page.getTitle(),
                    Utils.generatePagePath(page).trim(),
                    Integer.toString(page.getVersion()),
                    Utils.generatePageUrl(page),
                    page.getCreationDate(),
                    baselineAttachments
            );

            // The flat document list holds each page followed by its attachments, while the page
            // object also keeps its own attachment list for comparisons.
            baselineDocuments.add(baselinePage);
            baselineDocuments.addAll(baselineAttachments);
            // update progress
            baselineProgress.tick(BaselineProgressPhaseType.GET_SPACE_AS_BASELINE);
        }

        // if there is no page in space
        if (pagesOfSpace.isEmpty()) {
            // With no pages the loop never ticks, so one tick is made here so the
            // GET_SPACE_AS_BASELINE phase still advances.
            baselineProgress.tick(BaselineProgressPhaseType.GET_SPACE_AS_BASELINE);
        }

        return new BaselineImpl(space.getName() + " [LATEST]", null, null,
                space.getKey(), null, null, baselineDocuments);
    }

    @Override
    public List<BaselineSummary> getBaselineSummaries(Space space) {
        return baselineDatabaseManager.getBaselineSummaries(space);
    }

    @Override
    public List<BaselineDocument> searchInBaseline(Baseline baseline, String searchQuery, BaselineDocumentTypeQuery docTypeQuery, Set<String> permittedPageIds) {
        // A null query returns an empty list; an empty or blank query, after trimming, matches
        // every title, because contains("") is true.
        if (searchQuery == null) {
            return new ArrayList<>();
        }

        // Both the query and each title and path are lower-cased, making the match
        // case-insensitive.
        searchQuery = searchQuery.trim().toLowerCase();
        List<BaselineDocument> baselineDocuments = baseline.getAllDocuments();
        // Documents are sorted by path before scanning, so results come out in path order and the
        // cap keeps the earliest paths.
        baselineDocuments.sort(new BaselineDocumentPathComparator());
        List<BaselineDocument> searchResults = new ArrayList<>();

        // Pages must have their own id in permittedPageIds and attachments their owning page's id;
        // documents of any other type pass this check.
        for (BaselineDocument document : baselineDocuments) {
            // check if it's allowed to view page/page of attachment
            if ((document.getType() != BaselineDocumentType.PAGE || permittedPageIds.contains(document.getId()))
                    && (document.getType() != BaselineDocumentType.ATTACHMENT || permittedPageIds.contains(((BaselineAttachment) document).getPageId()))) {

                // case insensitive search
                String docTitle = document.getTitle().toLowerCase();
                String docPath = document.getPath().toLowerCase();
                String docType = document.getType().toString();

                // compare search query with document title and path; if either contains search query add to results array
                if (docTitle.contains(searchQuery) || docPath.contains(searchQuery)) {
                    // The type filter compares the document type's name with the query's name,
                    // with ANY_DOCUMENT matching every type.
                    if (docType.equals(docTypeQuery.toString()) || BaselineDocumentTypeQuery.ANY_DOCUMENT.equals(docTypeQuery)) {
                        searchResults.add(document);
                    }
                }

                // don't search too many; it terminates the search once there are more than 500 results
                if (searchResults.size() > MAX_SEARCH_RESULTS) {
                    break;
                }
            }
        }

        return searchResults;
    }

    /**
     * Baseline 1 is the left side and baseline 2 the right side: left-joined documents exist only
     * in baseline 1, right-joined only in baseline 2, and common ones are matched by id in both.
     * The parameters must carry a progress object, since it is ticked without a null check.
     */
    @Override
    public CompareResult compareBaselines(BaselineCompareParameterBuilder.BaselineCompareParameters parameters) {
        Baseline baseline1 = parameters.getBaseline1();
        Baseline baseline2 = parameters.getBaseline2();
        PhasedBaselineProgress baselineProgress = parameters.getBaselineProgress();
        List<BaselinePage> leftJoinedPages = new ArrayList<>();
        List<BaselineAttachment> leftJoinedAttachments = new ArrayList<>();
        List<BaselinePage> rightJoinedPages = new ArrayList<>();
        List<BaselineAttachment> rightJoinedAttachments = new ArrayList<>();
        List<CommonBaselinePagePair> commonPagesWithDifferentVersions = new ArrayList<>();
        List<CommonBaselineAttachmentPair> commonAttachmentsWithDifferentVersions = new ArrayList<>();
        List<BaselinePage> commonPagesWithSameVersions = new ArrayList<>();
        List<BaselineAttachment> commonAttachmentsWithSameVersions = new ArrayList<>();

        findLeftJoinedDocuments(baseline1, baseline2, leftJoinedPages, leftJoinedAttachments);
        findRightJoinedDocuments(baseline1, baseline2, rightJoinedPages, rightJoinedAttachments);
        findCommonDocuments(baseline1, baseline2, commonPagesWithDifferentVersions,
                commonPagesWithSameVersions, commonAttachmentsWithDifferentVersions, commonAttachmentsWithSameVersions);

        baselineProgress.tick(BaselineProgressPhaseType.COMPARE);

        // All counts are taken here, before the permission filter below, so they include documents
        // the user cannot see, while the returned document lists are filtered.
        int leftJoinedPageCount = leftJoinedPages.size();
        int leftJoinedAttachmentCount = leftJoinedAttachments.size();
        int rightJoinedPageCount = rightJoinedPages.size();
        int rightJoinedAttachmentCount = rightJoinedAttachments.size();
        int commonPagesWithDifferentVersionsCount = commonPagesWithDifferentVersions.size();
        int commonAttachmentsWithDifferentVersionsCount = commonAttachmentsWithDifferentVersions.size();
        int commonPagesWithSameVersionsCount = commonPagesWithSameVersions.size();
        int commonAttachmentsWithSameVersionsCount = commonAttachmentsWithSameVersions.size();

        // if user does not have permission to a document, do not display it

        ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
        // Each side is filtered by permissions resolved from its own baseline's page ids;
        // attachments are kept or dropped by their owning page.
        Set<String> baseline1PermittedPageIds = getPermittedPageIds(currentUser, baseline1);
        Set<String> baseline2PermittedPageIds = getPermittedPageIds(currentUser, baseline2);

        leftJoinedPages.removeIf(page -> !baseline1PermittedPageIds.contains(page.getId()));
        leftJoinedAttachments.removeIf(attachment -> !baseline1PermittedPageIds.contains(attachment.getPageId()));
        List<BaselineDocument> leftJoinedDocuments = new ArrayList<>();
        leftJoinedDocuments.addAll(leftJoinedPages);
        leftJoinedDocuments.addAll(leftJoinedAttachments);
        leftJoinedDocuments.sort(new BaselineDocumentPathComparator());

        rightJoinedPages.removeIf(page -> !baseline2PermittedPageIds.contains(page.getId()));
        rightJoinedAttachments.removeIf(attachment -> !baseline2PermittedPageIds.contains(attachment.getPageId()));
        List<BaselineDocument> rightJoinedDocuments = new ArrayList<>();
        rightJoinedDocuments.addAll(rightJoinedPages);
        rightJoinedDocuments.addAll(rightJoinedAttachments);
        rightJoinedDocuments.sort(new BaselineDocumentPathComparator());

        // Common pairs are filtered using only baseline 1's permitted ids and the pair's first
        // document.
        commonPagesWithDifferentVersions.removeIf(commonPage -> !baseline1PermittedPageIds.contains(commonPage.getFirstDocument().getId()));
        commonAttachmentsWithDifferentVersions.removeIf(commonAttachment -> !baseline1PermittedPageIds.contains(((BaselineAttachment) commonAttachment.getFirstDocument()).getPageId()));
        List<CommonBaselineDocumentPair> commonDocumentsWithDifferentVersions = new ArrayList<>();
        commonDocumentsWithDifferentVersions.addAll(commonPagesWithDifferentVersions);
        commonDocumentsWithDifferentVersions.addAll(commonAttachmentsWithDifferentVersions);
        commonDocumentsWithDifferentVersions.sort(new CommonDocumentPathComparator());

        baselineProgress.tick(BaselineProgressPhaseType.SORT);

        // True only when every page id of both baselines was permitted; for example, a 10-page
        // baseline 1 of which the user may view 8 gives false.
        boolean canUserViewAllPages = baseline1.getPages().size() == baseline1PermittedPageIds.size()
                && baseline2.getPages().size() == baseline2PermittedPageIds.size();


        baselineProgress.setCompleted();
        // prepare results of comparison
        return new CompareResult(baseline1.getName(), baseline2.getName(), leftJoinedPageCount,
                leftJoinedAttachmentCount, leftJoinedDocuments, rightJoinedPageCount, rightJoinedAttachmentCount,
                rightJoinedDocuments, commonPagesWithDifferentVersionsCount, commonAttachmentsWithDifferentVersionsCount,
                commonDocumentsWithDifferentVersions, commonPagesWithSameVersionsCount,
                commonAttachmentsWithSameVersionsCount, canUserViewAllPages);
    }

    /**
     * For every page of baseline 1 that baseline 2 also has by id, sorts the page into the
     * same-version or different-version group by string equality of versions, then does the same
     * for attachments present on both copies of that page. Same-version entries keep baseline 1's
     * object.
     */
    private void findCommonDocuments(Baseline baseline1, Baseline baseline2, List<CommonBaselinePagePair> commonPagesWithDifferentVersions,
                                     List<BaselinePage> commonPagesWithSameVersions, List<CommonBaselineAttachmentPair> commonAttachmentsWithDifferentVersions,
                                     List<BaselineAttachment> commonAttachmentsWithSameVersions) {
        BaselinePage b2Page;
        for (BaselinePage b1Page : baseline1.getPages()) {
            if ((b2Page = baseline2.getPageById(b1Page.getId())) != null) { // yes it is just an assignment

                // if page versions don't match add to commonPagesWithDifferentVersions list
                // if page versions match add to commonPagesWithSameVersions list
                if (!b1Page.getVersion().equals(b2Page.getVersion())) {
                    commonPagesWithDifferentVersions.add(new CommonBaselinePagePair(b1Page, b2Page));
                } else {
                    commonPagesWithSameVersions.add(b1Page);
                }

                // if attachment versions don't match add to commonAttachmentsWithDifferentVersions list (attachments of that page)
                // if attachment versions match add to commonAttachmentsWithSameVersions list (attachments of that page)
                if (b1Page.getAttachments() != null && b2Page.getAttachments() != null) {
                    for (BaselineAttachment b1PageAttachment : b1Page.getAttachments()) {
                        for (BaselineAttachment b2PageAttachment : b2Page.getAttachments()) {
                            if (b1PageAttachment.getId().equals(b2PageAttachment.getId())) {
                                if (!b1PageAttachment.getVersion().equals(b2PageAttachment.getVersion())) {
                                    commonAttachmentsWithDifferentVersions.add(new CommonBaselineAttachmentPair(b1PageAttachment, b2PageAttachment));
                                } else {
                                    commonAttachmentsWithSameVersions.add(b1PageAttachment);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both join methods share one helper; swapping the baseline arguments turns "only in left"
     * into "only in right".
     */
    private void findLeftJoinedDocuments(Baseline baselineLeft, Baseline baselineRight, List<BaselinePage> leftJoinedPages, List<BaselineAttachment> leftJoinedAttachments) {
        compareBaselinesAndGetDifferentDocuments(leftJoinedPages, leftJoinedAttachments, baselineLeft, baselineRight);
    }

    private void findRightJoinedDocuments(Baseline baselineLeft, Baseline baselineRight, List<BaselinePage> rightJoinedPages, List<BaselineAttachment> rightJoinedAttachments) {
        compareBaselinesAndGetDifferentDocuments(rightJoinedPages, rightJoinedAttachments, baselineRight, baselineLeft);
    }

    /**
     * Collects documents of the first baseline missing from the second: a page absent by id is
     * added together with all its attachments, while for a page present in both only the
     * attachments whose id is absent from the other copy are added.
     */
    private void compareBaselinesAndGetDifferentDocuments(List<BaselinePage> resultPages, List<BaselineAttachment> resultAttachments, Baseline baseline, Baseline baselineCompare) {
        for (BaselinePage page : baseline.getPages()) {

            // Compare pages between two baselines; if page does not exist in compared baseline, add page to result pages list
            BaselinePage pageCompare = baselineCompare.getPageById(page.getId());
            if (pageCompare != null) {
                List<BaselineAttachment> attachmentsOfPage = page.getAttachments();
                List<BaselineAttachment> attachmentsOfPageCompare = pageCompare.getAttachments();
                // if page has attachments
                if (attachmentsOfPage != null) {
                    // When the other copy has no attachment list, every attachment of this page
                    // counts as missing there.
                    if (attachmentsOfPageCompare != null) {
                        // Compare attachments of page between two baselines
                        for (BaselineAttachment b1Attachment : attachmentsOfPage) {
                            boolean isAttachmentCommon = false;
                            // The inner loop does not stop at a match; it only needs to know
                            // whether any id matched.
                            for (BaselineAttachment b2Attachment : attachmentsOfPageCompare) {
                                if (b1Attachment.getId().equals(b2Attachment.getId())) {
                                    isAttachmentCommon = true;
                                }
                            }
                            // if attachment does not exist in other baseline's page add to left/right joined array
                            if (!isAttachmentCommon) {
                                resultAttachments.add(b1Attachment);
                            }
                        }
                    } else {
                        // add all attachments of baseline1's page
                        resultAttachments.addAll(attachmentsOfPage);
                    }
                }
            } else {
                // page doesn't exist in compared baseline
                resultPages.add(page);
                // add all attachments of baseline1's page
                List<BaselineAttachment> b1Attachments = page.getAttachments();
                if (b1Attachments != null) {
                    resultAttachments.addAll(b1Attachments);
                }
            }
        }
    }

    /**
     * Turns the collector's output into baseline documents. A page with no collected version is
     * skipped, and a page that throws is logged and skipped, so one bad page does not stop
     * creation. The whole list is sorted by path at the end.
     */
    private List<BaselineDocument> getBaselineDocuments(CollectedPageMap collectedPages) {
        List<BaselineDocument> baselineDocuments = new ArrayList<>();
        for (String collectedPageId : collectedPages.keySet()) {
            CollectedPage collectedPage = collectedPages.get(collectedPageId);
            try {
                Page baselineVersion = collectedPage.getCollectedPageVersion();
                if (baselineVersion != null) {
                    String pagePath = Utils.generatePagePath(baselineVersion);
                    // When the collected version refers to an original page, the original's id is
                    // stored, so the same page carries one id across baselines and comparisons by
                    // id can match it.
                    Long originalVersionId = baselineVersion.getOriginalVersionId();
                    List<BaselineAttachment> baselineAttachments = getBaselineAttachments(baselineVersion, collectedPage.getAttachments(), pagePath);
                    BaselinePage baselinePage = new BaselinePageImpl(
                            originalVersionId != null ? originalVersionId.toString() : baselineVersion.getIdAsString(),
                            baselineVersion.getTitle(),
                            pagePath.trim(),
                            Integer.toString(baselineVersion.getVersion()),
                            Utils.generatePageUrl(baselineVersion),
                            baselineVersion.getLastModificationDate(),
                            baselineAttachments
                    );
                    baselineDocuments.add(baselinePage);
                    baselineDocuments.addAll(baselineAttachments);
                }
            } catch (Exception e) {
                // if an error occurs for any page, warn and continue
                LOGGER.error("An error occurred during evaluation of page.", e);
            }
        }
        baselineDocuments.sort(new BaselineDocumentPathComparator());
        return baselineDocuments;
    }

    /**
     * Builds the attachment documents of one collected page, resolving both the attachment id and
     * the owning page id to their originals where present, so they agree with the page id stored
     * for that page. An attachment whose version is null or that throws is logged and left out.
     */
    private List<BaselineAttachment> getBaselineAttachments(Page baselinePage, List<CollectedAttachment> attachments, String pagePath) {
        List<BaselineAttachment> baselineAttachments = new ArrayList<>();
        for (CollectedAttachment collectedAttachment : attachments) {
            try {
                Attachment attachment = collectedAttachment.getCollectedAttachmentVersion();
                Long originalVersionId = attachment.getOriginalVersionId();
                baselineAttachments.add(new BaselineAttachmentImpl(
                        originalVersionId != null ? originalVersionId.toString() : attachment.getIdAsString(),
                        attachment.getTitle(),
                        pagePath + baselinePage.getTitle() + " \\",
                        Integer.toString(attachment.getVersion()),
                        attachment.getDownloadPath(),
                        attachment.getLastModificationDate(),
                        baselinePage.getOriginalVersionId() != null ? baselinePage.getOriginalVersionId().toString() : baselinePage.getIdAsString()
                ));
            } catch (Exception e) {
                // if an error occurs for any attachment, warn and continue
                LOGGER.error("An error occurred during evaluation of attachment.", e);
            }
        }
        return baselineAttachments;
    }

    @Override
    public Set<String> getPermittedPageIds(ConfluenceUser user, Baseline baseline) {
        // Page ids must be decimal longs, and duplicates collapse in the set; the pages are loaded
        // and filtered for VIEW permission, and their ids are returned as strings so they can be
        // compared with document ids.
        Set<Long> pageIds = baseline.getPageIds().stream().map(Long::parseLong).collect(Collectors.toSet());
        List<Page> pages = pageManager.getPages(pageIds);
        List<Page> permittedPages = permissionManager.getPermittedEntities(user, Permission.VIEW, pages);
        Set<String> permittedPageIds = new HashSet<>(permittedPages.size());
        for (Page permittedPage : permittedPages) {
            permittedPageIds.add(String.valueOf(permittedPage.getId()));
        }
        return permittedPageIds;
    }

}
