/*
 * Runs a whole-baseline PDF export in the background as a Confluence long-running task.
 * runInternal passes doRunInternal through the shared PdfExportSemaphore. doRunInternal switches
 * the session cache mode and runs a transaction that installs the exporting user and context path
 * on the worker thread. Inside that transaction it builds the space content tree, filters it to
 * the baseline's pages, moves each node back to the page version the baseline recorded, renders
 * the PDF, and registers the download path with the gatekeeper. Progress reaches callers through
 * the inherited progress meter, which the constructor shares with the BaselinePdfExportProcess,
 * and every setter must be called before the task starts.
 */
package tr.com.privelia.plugin.export;

import com.atlassian.confluence.core.persistence.hibernate.CacheMode;
import com.atlassian.confluence.core.persistence.hibernate.SessionCacheModeThreadLocal;
import com.atlassian.confluence.importexport.ImportExportManager;
import com.atlassian.confluence.pages.ContentNode;
import com.atlassian.confluence.pages.ContentTree;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.RequestCacheThreadLocal;
import com.atlassian.confluence.util.longrunning.ConfluenceAbstractLongRunningTask;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.user.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.VersionSpecificGateKeeper;
import tr.com.privelia.plugin.VersionSpecificPermissionManager;
import tr.com.privelia.plugin.dto.Baseline;
import tr.com.privelia.plugin.dto.BaselinePage;
import tr.com.privelia.plugin.extra.flyingpdf.PdfExportProgressMonitor;
import tr.com.privelia.plugin.extra.flyingpdf.PdfExportSemaphore;
import tr.com.privelia.plugin.extra.flyingpdf.PdfExporterService;
import tr.com.privelia.plugin.extra.flyingpdf.analytic.SpaceExportMetrics;
import tr.com.privelia.plugin.extra.flyingpdf.manager.PermissionManagerFactory;
import tr.com.privelia.plugin.utils.FileUtils;

public class BaselinePdfExportLongRunningTask extends ConfluenceAbstractLongRunningTask {

    private static final Logger log = LoggerFactory.getLogger(BaselinePdfExportLongRunningTask.class);

    private PdfExporterService pdfExporterService;
    private VersionSpecificGateKeeper gateKeeper;
    private BootstrapManager bootstrapManager;
    private BaselinePdfExportProcess exportProcess;
    private Baseline baseline;
    private String contextPath;
    private Space space;
    private User user;
    private TransactionTemplate transactionTemplate;
    private ImportExportManager importExportManager;
    private PageManager pageManager;
    private PdfExportSemaphore pdfExportSemaphore;
    private VersionSpecificPermissionManager permissionManager;

    public BaselinePdfExportLongRunningTask(BaselinePdfExportProcess exportProcess,
                                            Baseline baseline, String contextPath, Space space, User user) {
        this.exportProcess = exportProcess;
        this.baseline = baseline;
        this.contextPath = contextPath;
        this.space = space;
        this.user = user;
        // Shares this task's inherited progress meter with the process, so whoever holds the
        // process can read export progress; the process keeps only the first meter it is given.
        exportProcess.setProgressMeter(this.progress);
    }

    @Override
    protected void runInternal() {
        try {
            // A RuntimeException from the semaphore, or one that escapes doRunInternal, marks the
            // progress as failed at 100 percent with the exception message as its status.
            pdfExportSemaphore.run(this::doRunInternal);
        } catch (RuntimeException e) {
            log.error("Error while running baseline export task.", e);
            progress.setCompletedSuccessfully(false);
            progress.setStatus(e.getMessage());
            progress.setPercentage(100);
        }
    }

    /**
     * Runs the export inside a transaction with the session cache mode set to ignore.
     */
    protected void doRunInternal() {
        // IGNORE is set before the transaction begins, and the finally block below resets it to
        // NORMAL even when the transaction throws.
        SessionCacheModeThreadLocal.set(CacheMode.IGNORE);
        try {
            this.transactionTemplate.execute(() -> {
                // The worker thread has no request user, so the exporting user is installed for
                // the permission checks made during the export. The cast requires a
                // ConfluenceUser; it runs outside the inner try, so a failed cast reaches
                // runInternal's catch.
                AuthenticatedUserThreadLocal.set((ConfluenceUser) user);
                // The export reads the context path from the request cache on this thread, so it
                // is stored under the "confluence.context.path" key.
                RequestCacheThreadLocal.getRequestCache().put("confluence.context.path", contextPath);

                final PdfExportProgressMonitor monitor = pdfExporterService.createProgressMonitor(progress);

                try {

                    monitor.beginCalculationOfContentTree();

                    // pageId and version of baseline page
                    Map<String, Integer> pagesToBeExported = new HashMap<>();

                    for (BaselinePage baselinePage : this.baseline.getPages()) {
                        String pageId = baselinePage.getId();
                        String pageVersion = baselinePage.getVersion();
                        // Pages with a null id or version are left out of the export.
                        if ((pageId == null) || (pageVersion == null)) {
                            log.debug("Invalid baseline page for pdf export. pageId: {}, pageVersion: {}",
                                    pageId, pageVersion);
                        } else {
                            // If an id appears twice, the later version replaces the earlier one.
                            // A version that is not numeric throws NumberFormatException, which is
                            // reported through monitor.errored.
                            pagesToBeExported.put(pageId, Integer.valueOf(pageVersion));
                        }
                    }

                    /*
                     * Here we create the content tree according to Baseline Page POJOs. But the nodes on this tree
                     * is not appropriate. The reason is that, the pages we want to export have their versions written
                     * on their Baseline Page POJOs. And the tree we get from importExportManager gets the last version
                     * of that page.
                     */
                    ContentTree contentTree = importExportManager.getContentTree(user, space);
                    List<String> pageIds = new ArrayList<>(pagesToBeExported.keySet());
                    // Narrows the tree, which covers the whole space, by the ids of the baseline
                    // pages.
                    contentTree.filter(pageIds);

                    /*
                     * Here we check the nodes on the content tree and update pages to the versions written on
                     * Baseline page POJOs.
                     */
                    for (ContentNode node : contentTree.getAllContentNodes()) {
                        Page prevPage = node.getPage();
                        // The node's current version is compared with the recorded one after
                        // unboxing; for example, a node at version 7 whose baseline recorded
                        // version 4 is replaced by version 4 through getOtherVersion.
                        if (prevPage.getVersion() != pagesToBeExported.get(prevPage.getIdAsString())) {
                            Page page = (Page) pageManager.getOtherVersion(prevPage, pagesToBeExported.get(prevPage.getIdAsString()));
                            node.setPage(page);
                        }
                    }

                    monitor.completedCalculationOfContentTree(contentTree.size());

                    // Replaces each of \ / : * ? " < > | with an underscore, so "Rel 1/2: final"
                    // becomes "Rel 1_2_ final".
                    String baselineNameForFile = exportProcess.getBaselineName()
                            .replaceAll("[\\\\/:*?\"<>|]", "_");

                    final File resultPdf = pdfExporterService.createPdfForBaseline(
                            baselineNameForFile, user, contentTree, contextPath, space, new SpaceExportMetrics(), monitor
                    );
                    String downloadPath = FileUtils.getDownloadPath(resultPdf, bootstrapManager);

                    /*
                     * The download is granted to users who have export permission on the space.
                     */
                    Predicate<User> permissionPredicate = (u) -> permissionManager
                            .hasPermission(u, Permission.EXPORT, space);
                    // Unlike the single-page and CSV exports, the predicate here tests EXPORT
                    // permission on the space for the user who is downloading.
                    gateKeeper.addkey(downloadPath, user, permissionPredicate);

                    // The key is registered without the context path, and only the path given to
                    // the monitor gets the prefix, for example "/confluence" followed by the
                    // download path.
                    downloadPath = contextPath + downloadPath;
                    monitor.completed(downloadPath);
                    // everything is OK
                } catch (Exception e) {
                    log.error("Error during PDF export", e);
                    String exceptionMessage = e.getMessage();
                    // When the exception has a blank message, its class name is used instead, so
                    // the monitor is never given blank error text.
                    if (StringUtils.isBlank(exceptionMessage)) {
                        exceptionMessage = e.getClass().getName();
                    }
                    monitor.errored(exceptionMessage);
                }
                // The transaction callback's result is not used.
                return null;
            });
        } finally {
            SessionCacheModeThreadLocal.set(CacheMode.NORMAL);
        }
    }

    public void setPdfExporterService(PdfExporterService pdfExporterService) {
        this.pdfExporterService = pdfExporterService;
    }

    public void setGateKeeper(VersionSpecificGateKeeper gateKeeper) {
        this.gateKeeper = gateKeeper;
    }

    public void setBootstrapManager(BootstrapManager bootstrapManager) {
        this.bootstrapManager = bootstrapManager;
    }

    public void setTransactionTemplate(TransactionTemplate transactionTemplate) {
        this.transactionTemplate = transactionTemplate;
    }

    public void setImportExportManager(ImportExportManager importExportManager) {
        this.importExportManager = importExportManager;
    }

    public void setPdfExportSemaphore(PdfExportSemaphore pdfExportSemaphore) {
        this.pdfExportSemaphore = pdfExportSemaphore;
    }

    public void setPageManager(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    @Override
    public String getName() {
        return "Baseline PDF Export Task";
    }

    public void setPermissionManager(PermissionManager permissionManager) {
        // Wraps the raw PermissionManager in a version-specific manager, which the download
        // predicate uses later.
        this.permissionManager = PermissionManagerFactory.getPermissionManager(permissionManager);
    }
}
