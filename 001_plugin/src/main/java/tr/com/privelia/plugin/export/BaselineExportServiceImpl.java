/*
 * Exports baselines for the current user in three ways: a PDF of one page version, a background
 * PDF of a whole baseline, and a CSV that lists baseline documents. Each entry point first rejects
 * some null arguments, then resolves the page or space and checks VIEW permission for the thread's
 * authenticated user. Failed lookups and permission checks log a message and return null; only the
 * page-limit check throws. The single-page PDF and the CSV are produced through the shared
 * PdfExportSemaphore, and their temp files are registered with the gatekeeper under the download
 * path that is returned. The whole-baseline PDF registers a BaselinePdfExportProcess under a
 * random UUID and hands the work to a BaselinePdfExportLongRunningTask that is wired with this
 * service's collaborators.
 */
package tr.com.privelia.plugin.export;

import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.importexport.ImportExportManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.longrunning.LongRunningTaskManager;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.user.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.BaselineDocumentPathComparator;
import tr.com.privelia.plugin.ServiceAccessor;
import tr.com.privelia.plugin.VersionSpecificGateKeeper;
import tr.com.privelia.plugin.VersionSpecificLongRunningTaskManager;
import tr.com.privelia.plugin.VersionSpecificPermissionManager;
import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.dto.Baseline;
import tr.com.privelia.plugin.dto.BaselineAttachment;
import tr.com.privelia.plugin.dto.BaselineCsvSeparatorType;
import tr.com.privelia.plugin.dto.BaselineDocument;
import tr.com.privelia.plugin.dto.BaselineDocumentType;
import tr.com.privelia.plugin.dto.BaselineDocumentTypeQuery;
import tr.com.privelia.plugin.exception.BaselinePDFExportLimitException;
import tr.com.privelia.plugin.extra.flyingpdf.PdfExportSemaphore;
import tr.com.privelia.plugin.extra.flyingpdf.PdfExporterService;
import tr.com.privelia.plugin.extra.flyingpdf.gatekeeper.VersionSpecificGateKeeperFactory;
import tr.com.privelia.plugin.info.InfoService;
import tr.com.privelia.plugin.manager.LongRunningTaskManagerFactory;
import tr.com.privelia.plugin.manager.PermissionManagerFactory;
import tr.com.privelia.plugin.utils.FileUtils;

/**
 * PDF export service for Baseline. Can export pdf formatted baseline pages or csv formatted baseline file.
 */
public class BaselineExportServiceImpl implements BaselineExportService {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaselineExportServiceImpl.class);
    private static final String CSV_SEPARATOR_COMMA_KEY = "comma";

    private PdfExporterService pdfExporterService;
    private BootstrapManager bootstrapManager;
    private PageManager pageManager;
    private BaselineService baselineService;
    private SpaceManager spaceManager;
    /**
     * Chosen per Confluence version in the constructor; receives each generated file's download
     * path together with the exporting user and a permission predicate.
     */
    private VersionSpecificGateKeeper gateKeeper;
    private VersionSpecificLongRunningTaskManager longRunningTaskManager;
    private TransactionTemplate transactionTemplate;
    private ImportExportManager importExportManager;
    private PdfExportSemaphore pdfExportSemaphore;
    /**
     * Version-specific wrapper; the PermissionManager it wraps is handed on to each long-running
     * task.
     */
    private VersionSpecificPermissionManager permissionManager;
    private final InfoService infoService;

    /**
     * Stores most collaborators as given, but the gatekeeper, task manager and permission manager
     * come from factories, and the gatekeeper is chosen by the running Confluence version number.
     */
    public BaselineExportServiceImpl(PdfExporterService internalPdfExporterService,
                                     BootstrapManager bootstrapManager,
                                     PageManager pageManager,
                                     BaselineService baselineService,
                                     SpaceManager spaceManager,
                                     LongRunningTaskManager longRunningTaskManager,
                                     TransactionTemplate transactionTemplate,
                                     PdfExportSemaphore pdfExportSemaphore,
                                     ImportExportManager importExportManager,
                                     PermissionManager permissionManager,
                                     InfoService infoService){
        this.pdfExporterService = internalPdfExporterService;
        this.bootstrapManager = bootstrapManager;
        this.pageManager = pageManager;
        this.baselineService = baselineService;
        this.spaceManager = spaceManager;
        this.gateKeeper = VersionSpecificGateKeeperFactory.getGateKeeper(GeneralUtil.getVersionNumber());
        this.longRunningTaskManager = LongRunningTaskManagerFactory.getLongRunningTaskManager(longRunningTaskManager);
        this.transactionTemplate = transactionTemplate;
        this.pdfExportSemaphore = pdfExportSemaphore;
        this.importExportManager = importExportManager;
        this.permissionManager = PermissionManagerFactory.getPermissionManager(permissionManager);
        this.infoService = infoService;
    }

    /**
     * This method creates only a PDF for a baseline page. It does not handle and creates all the child pages as in
     * {@link #createPdfForBaseline(String, String, String)}
     * @param pageId id of the baseline page.
     * @param pageVersion version of the baseline page.
     * @param contextPath baseUrl of the Confluence
     * @param spaceKey key of the Confluence space.
     * @return The downloadPath for generated PDF file.
     */
    public String createPdfForPage(Long pageId, int pageVersion, String contextPath, String spaceKey) {
        // pageVersion is a primitive and cannot be null, so only pageId and contextPath are
        // checked here.
        if (pageId == null || contextPath == null) {
            LOGGER.error("Some of the parameters are null. pageId: {}, pageVersion: {}, contextPath: {}",
                    pageId, pageVersion, contextPath);
            return null;
        }
        // Loads the current page by id and then asks for the requested version of it; if that
        // version cannot be resolved, page is null and the method stops.
        AbstractPage page = pageManager.getOtherVersion(pageManager.getPage(pageId), pageVersion);
        if (page == null) {
            LOGGER.warn("Page with id {} could not be found. Pdf could not be created.", pageId);
            return null;
        }

        ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
        // VIEW is checked on the resolved page version itself rather than on the space.
        if (!permissionManager.hasPermission(currentUser, Permission.VIEW, page)) {
            LOGGER.warn("User don't have permission to export the page.");
            return null;
        }

        try {
            // The runnable receives the page at the requested version, and its result file is read
            // from the runnable as soon as run returns.
            PagePdfExportRunnable pdfRunnable = new PagePdfExportRunnable(pdfExporterService, page, contextPath);
            this.pdfExportSemaphore.run(pdfRunnable);

            // When getDownloadPath gives null, nothing is registered with the gatekeeper and null
            // is returned to the caller.
            String downloadPath = FileUtils.getDownloadPath(pdfRunnable.getPdfFile(), bootstrapManager);
            if(downloadPath != null) {
                Space space = spaceManager.getSpace(spaceKey);
                Predicate<User> permissionPredicate = (u) -> permissionManager.hasPermission(currentUser, Permission.VIEW, space);
                // The key ties the path to currentUser, and the predicate re-tests VIEW on the
                // space for that same user.
                gateKeeper.addkey(downloadPath, currentUser, permissionPredicate);
            }

            return downloadPath;
        } catch (RuntimeException e) {
            LOGGER.warn("Not enough processors for pdf export operation.", e);
            return null;
        }
    }

    /**
     * This method creates a PDF for a whole baseline. It creates a single PDF for a baseline and all the child pages
     * but in one Confluence Page places on its content tree.
     * @param baselineName name of the baseline.
     * @param spaceKey key of the confluence space.
     * @param contextPath baseUrl of the confluence
     * @return the uuid of the long running task.
     * @throws BaselinePDFExportLimitException Throws this exception if the allowed pdf max page count prevents
     * export action.
     */
    public UUID createPdfForBaseline(String baselineName, String spaceKey, String contextPath) throws BaselinePDFExportLimitException {
        if (baselineName == null || spaceKey == null || contextPath == null) {
            LOGGER.error("Some of the parameters are null. baselineName: {}, spaceKey: {}, contextPath: {}",
                    baselineName, spaceKey, contextPath);
            return null;
        }

        Space space = this.spaceManager.getSpace(spaceKey);
        if (space == null) {
            LOGGER.warn("Space with key {} could not be found.", spaceKey);
            return null;
        }

        ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
        if (!permissionManager.hasPermission(currentUser, Permission.VIEW, space)) {
            LOGGER.warn("User don't have permission to export the space.");
            return null;
        }

        // The PAGE query is used because the task exports only the baseline's pages; the CSV
        // export below uses ANY_DOCUMENT instead.
        Baseline baseline = baselineService.getBaseline(space, baselineName, BaselineDocumentTypeQuery.PAGE);
        if (baseline == null) {
            LOGGER.warn("Baseline could not be found for baselineName: {} and spaceKey: {}",
                    baselineName, spaceKey);
            return null;
        }

        // check if baseline page count is under limit
        int systemMaxExportCount = infoService.getAllowedPdfMaxPageCount();

        // A limit of zero or less disables the check; with a limit of 500, a baseline of 501 pages
        // throws and one of 500 pages passes.
        if (systemMaxExportCount > 0 && baseline.getTotalPageCount() > systemMaxExportCount) {
            LOGGER.warn("Baseline page count ({}) is bigger than allowed size ({})",
                    baseline.getTotalPageCount(), systemMaxExportCount);
            throw new BaselinePDFExportLimitException(systemMaxExportCount);
        }

        // The random id is the key the process is registered under, and it is what the caller
        // receives to identify this export.
        UUID exportId = UUID.randomUUID();
        BaselinePdfExportProcess exportProcess = new BaselinePdfExportProcess(baselineName,
                space.getName(), System.currentTimeMillis());

        // The process is registered before the task is built; the task's constructor then attaches
        // its progress meter to this same process object.
        BaselinePdfExportProcessTracker.addProcess(exportId, exportProcess);

        // The thread's authenticated user is passed to the task, which installs it again on the
        // worker thread before exporting.
        startPdfExportLongRunningTask(exportProcess, baseline, contextPath, space, AuthenticatedUserThreadLocal.get());
        return exportId;
    }

    private void startPdfExportLongRunningTask(BaselinePdfExportProcess exportProcess, Baseline baseline,
                                               String contextPath, Space space, User user) {
        // Only baseline, process, space, user and context path go through the constructor; every
        // service the task needs is set afterwards through setters, and all of them must be set
        // before the task runs.
        BaselinePdfExportLongRunningTask exportTask = new BaselinePdfExportLongRunningTask(exportProcess,
                baseline, contextPath, space, user);
        exportTask.setBootstrapManager(bootstrapManager);
        exportTask.setGateKeeper(gateKeeper);
        exportTask.setPdfExporterService(pdfExporterService);
        exportTask.setTransactionTemplate(transactionTemplate);
        exportTask.setPdfExportSemaphore(pdfExportSemaphore);
        exportTask.setImportExportManager(importExportManager);
        exportTask.setPageManager(pageManager);
        // The task receives the raw PermissionManager and wraps it itself.
        exportTask.setPermissionManager(this.permissionManager.getPermissionManager());

        this.longRunningTaskManager.startLongRunningTask(user, exportTask);
    }

    /**
     * This methods creates a csv representation of the baseline.
     * @param baselineName name of the baseline.
     * @param spaceKey spaceKey of the confluence space.
     * @param separatorType separator type of the csv file.
     * @param baseUrl baseUrl of the confluence. It is important to that the urls on the cells are correct.
     * @return downloadPath of the generated csv file.
     */
    public String createCsvForBaseline(String baselineName, String spaceKey, BaselineCsvSeparatorType separatorType,
                                     String baseUrl) {
        if (baselineName == null || spaceKey == null) {
            LOGGER.error("Some of the parameters are null. baselineName: {}, spaceKey: {}",
                    baselineName, spaceKey);
            return null;
        }

        Space space = this.spaceManager.getSpace(spaceKey);
        if (space == null) {
            LOGGER.warn("Space with key {} could not be found.", spaceKey);
            return null;
        }

        ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
        if (!permissionManager.hasPermission(currentUser, Permission.VIEW, space)) {
            LOGGER.warn("User don't have permission to export the space.");
            return null;
        }

        // ANY_DOCUMENT brings attachments as well as pages into the CSV; each attachment row is
        // later filtered by the permission on the page that owns it.
        Baseline baseline = baselineService.getBaseline(space, baselineName, BaselineDocumentTypeQuery.ANY_DOCUMENT);
        if (baseline == null) {
            LOGGER.warn("Baseline could not be found for baselineName: {} and spaceKey: {}",
                    baselineName, spaceKey);
            return null;
        }

        // The file is created in Confluence's temp folder before any writing, so a null result
        // here means no export is attempted.
        File csvFile = FileUtils.generateFileInTempDir(bootstrapManager, "baseline-csv-export", "csv",
                "baseline-csv");

        if (csvFile == null) {
            LOGGER.error("Csv file could not be created in the Confluence temp folder.");
            return null;
        }

        // A one-element array is used because the lambda cannot assign a local variable; it is
        // read right after run returns.
        final boolean[] failed = {false};
        this.pdfExportSemaphore.run(() -> {
            Writer csvWriter = null;
            // Any exception inside is logged and marks the export failed, so the partly written
            // file is neither registered nor returned below.
            try (OutputStream os = new FileOutputStream(csvFile)) {
                // Write UTF-8 BOM
                os.write(0xef);
                os.write(0xbb);
                os.write(0xbf);

                // The BOM bytes go straight to the raw stream before the UTF-8 writer wraps it.
                // Autoflush on PrintWriter applies only to println, printf and format, not to
                // write, so the explicit flush below is required.
                csvWriter = new PrintWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8), true);
                // The header row uses the same separator string as every data row, so all columns
                // line up.
                writeCsvHeaders(csvWriter, separatorType.getSeparator());

                List<BaselineDocument> baselineDocuments = baseline.getAllDocuments();
                // Rows are sorted in place with BaselineDocumentPathComparator before any are
                // written.
                baselineDocuments.sort(new BaselineDocumentPathComparator());

                // Dates are formatted with the current user's preferred format, so the date column
                // can differ between users.
                DateFormatter dateFormatter = ServiceAccessor.getDateService().getUserPreferencesDateFormatter();
                for (BaselineDocument document: baselineDocuments) {
                    // Pages are looked up by their own id and attachments by their owning page id,
                    // for example an attachment whose pageId is "123" is checked against page 123.
                    // A non-numeric id throws NumberFormatException, which the catch below turns
                    // into a failed export.
                    Page page = pageManager.getPage(document.getType().equals(BaselineDocumentType.PAGE) ?
                            Long.parseLong(document.getId()) :
                            Long.parseLong(((BaselineAttachment) document).getPageId()));
                    boolean userHasPermissonForViewPage = permissionManager.hasPermission(currentUser,
                            Permission.VIEW, page);
                    // Documents the user may not view are skipped without notice, so the file can
                    // hold only the header row.
                    if (userHasPermissonForViewPage) {
                        writeCsvRowForDocument(csvWriter, document, dateFormatter, separatorType.getSeparator(),
                                baseUrl);
                    }
                }
                // Needed because write does not trigger PrintWriter's autoflush.
                csvWriter.flush();
            } catch (Exception e) {
                LOGGER.error("Something went wrong while creating the csv file.", e);
                failed[0] = true;
            } finally {
                try {
                    if (csvWriter != null) {
                        csvWriter.close();
                    }
                } catch (IOException e) {
                    LOGGER.error("Csv writer could not be closed.", e);
                }
            }
        });
        if (failed[0]) {
            return null;
        }

        // A null download path leaves the file unregistered and is returned as is.
        String downloadPath = FileUtils.getDownloadPath(csvFile, bootstrapManager);
        if(downloadPath != null) {
            // Like the page PDF, the download is tied to currentUser and the predicate tests VIEW
            // on the space for that user.
            Predicate<User> permissionPredicate = (u) -> permissionManager.hasPermission(currentUser, Permission.VIEW,
                    space);
            gateKeeper.addkey(downloadPath, currentUser, permissionPredicate);
        }

        return downloadPath;
    }

    /**
     * Writes one row with the columns in the same order as writeCsvHeaders: title, type, path,
     * version, creation date and absolute URL, each value quoted.
     */
    private void writeCsvRowForDocument(Writer csvWriter, BaselineDocument document, DateFormatter dateFormatter,
                                        String separator, String baseUrl) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getQuotedValue(document.getTitle()));
        stringBuilder.append(separator);
        stringBuilder.append(getQuotedValue(document.getType().toString()));
        stringBuilder.append(separator);
        stringBuilder.append(getQuotedValue(document.getPath()));
        stringBuilder.append(separator);
        stringBuilder.append(getQuotedValue(document.getVersion()));
        stringBuilder.append(separator);
        stringBuilder.append(getQuotedValue(dateFormatter.formatDateTime(document.getCreationDate())));
        stringBuilder.append(separator);
        // getUrl is appended to baseUrl with no separator added between them.
        stringBuilder.append(getQuotedValue(baseUrl + document.getUrl()));
        // Rows end with a bare "\n" on every platform.
        stringBuilder.append("\n");

        csvWriter.write(stringBuilder.toString());
    }

    /**
     * The "location" column holds each document's path, which matches the row order written by
     * writeCsvRowForDocument.
     */
    private void writeCsvHeaders(Writer csvWriter, String separator) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getQuotedValue("title"));
        stringBuilder.append(separator);
        stringBuilder.append(getQuotedValue("type"));
        stringBuilder.append(separator);
        stringBuilder.append(getQuotedValue("location"));
        stringBuilder.append(separator);
        stringBuilder.append(getQuotedValue("version"));
        stringBuilder.append(separator);
        stringBuilder.append(getQuotedValue("date"));
        stringBuilder.append(separator);
        stringBuilder.append(getQuotedValue("url"));
        stringBuilder.append("\n");
        csvWriter.write(stringBuilder.toString());
    }

    /**
     * Wraps a value in double quotes and doubles any quote inside it, so a value He said "hi"
     * becomes "He said ""hi""" and null becomes an empty quoted cell.
     */
    private String getQuotedValue(String value) {
        if (value == null) {
            return "\"\"";
        }

        return "\"" + value.replace("\"","\"\"") + "\"";
    }
}
