/*
 * Wraps a single-page PDF export as a Runnable so it can run on another thread. run stores the
 * produced file, and getPdfFile returns that file afterwards, or null if run has not completed or
 * has thrown.
 */
package tr.com.privelia.plugin.export;

import com.atlassian.confluence.importexport.ImportExportException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import java.io.File;

import tr.com.privelia.plugin.extra.flyingpdf.PdfExporterService;

/**
 * Exports one page version for the signed-in user of the running thread and keeps the file. A
 * failed export is rethrown unchecked.
 */
public class PagePdfExportRunnable implements Runnable {

    private final PdfExporterService pdfExporterService;
    private final AbstractPage page;
    private final String contextPath;
    private File pdfFile;

    public PagePdfExportRunnable(PdfExporterService pdfExporterService, AbstractPage page, String contextPath) {
        this.pdfExporterService = pdfExporterService;
        this.page = page;
        this.contextPath = contextPath;
    }

    @Override
    public void run() {
        try {
            // The user comes from AuthenticatedUserThreadLocal on the thread that executes run, so
            // that thread must already have the intended user bound.
            pdfFile = pdfExporterService.createPdfForPage(AuthenticatedUserThreadLocal.get(), page, contextPath);
        } catch (ImportExportException e) {
            throw new RuntimeException(e);
        }
    }

    public File getPdfFile() {
        return pdfFile;
    }
}
