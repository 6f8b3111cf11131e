/*
 * Runs the plugin's PDF export for a single page or for a baseline's content tree. Each request
 * first passes ExportPermissionChecker, which throws before any HTML is built if the user is
 * refused. Next, RenderedXhtmlBuilder produces an XHTML DOM, and FlyingSaucerXmlToPdfConverter
 * writes that DOM to a temporary PDF with print CSS. createProgressMonitor gives callers a monitor
 * that writes into a ProgressMeter. Baseline exports hand that monitor to both the builder and the
 * converter, so one meter follows the whole export.
 */
package tr.com.privelia.plugin.extra.flyingpdf;

import com.atlassian.confluence.api.service.content.SpaceService;
import com.atlassian.confluence.importexport.ImportExportException;
import com.atlassian.confluence.importexport.ImportExportManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.ContentTree;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.core.util.ProgressMeter;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.user.User;

import java.io.File;

import tr.com.privelia.plugin.extra.flyingpdf.analytic.SpaceExportMetrics;
import tr.com.privelia.plugin.extra.flyingpdf.html.DecorationPolicy;
import tr.com.privelia.plugin.extra.flyingpdf.html.LinkRenderingDetails;
import tr.com.privelia.plugin.extra.flyingpdf.html.RenderedXhtmlBuilder;

/**
 * Checks the user's permission, builds the XHTML of the pages and converts it into a PDF file.
 */
public class InternalPdfExporterService implements PdfExporterService {

    private static final String CSS_MEDIA_TYPE = "print";

    private final RenderedXhtmlBuilder intermediateHtmlBuilder;
    private final FlyingSaucerXmlToPdfConverter pdfConverter;
    private final ExportPermissionChecker exportPermissionChecker;

    public InternalPdfExporterService(ImportExportManager importExportManager,
                                      RenderedXhtmlBuilder intermediateHtmlBuilder,
                                      FlyingSaucerXmlToPdfConverter pdfConverter, SpaceService spaceService,
                                      I18nResolver i18nResolver, ExportPermissionChecker exportPermissionChecker) {
        this.intermediateHtmlBuilder = intermediateHtmlBuilder;
        this.pdfConverter = pdfConverter;
        this.exportPermissionChecker = exportPermissionChecker;
    }

    @Override
    public PdfExportProgressMonitor createProgressMonitor(ProgressMeter progressMeter) {
        return new ProgressMeterMonitor(progressMeter);
    }

    @Override
    public File createPdfForPage(User user, AbstractPage page, String contextPath) throws ImportExportException {
        exportPermissionChecker.checkViewPage(user, page);
        // Page exports use the three-argument converter, so they report no progress.
        return pdfConverter.convertXhtmlToPdf(page.getTitle(), intermediateHtmlBuilder.buildHtml(page), CSS_MEDIA_TYPE);
    }

    @Override
    public File createPdfForBaseline(String fileNamePrefix, User user, ContentTree contentTree, String contextPath,
                                     Space space, SpaceExportMetrics metrics, PdfExportProgressMonitor monitor)
            throws ImportExportException {
        // A baseline export needs EXPORT on the whole space, and viewing each page is not enough.
        exportPermissionChecker.checkExportSpace(user, space);
        // Each call builds with a fresh LinkRenderingDetails and DecorationPolicy, and the same
        // monitor goes to the builder and to the converter.
        return pdfConverter.convertXhtmlToPdf(fileNamePrefix, intermediateHtmlBuilder.buildHtml(contentTree, space,
                new LinkRenderingDetails(), new DecorationPolicy(), monitor), monitor, CSS_MEDIA_TYPE);
    }

    /**
     * Writes the export's stages into the task's meter, which is all that the export tracker reads:
     * the page count as total, each converted page as current count (up to 90 percent), and at the
     * end the download path or the error as status, at 100 percent.
     */
    private static class ProgressMeterMonitor extends NoOpProgressMonitor {

        private final ProgressMeter progressMeter;
        /**
         * This counts the pages converted so far. Because the count lives in the monitor, each
         * export needs its own instance, and createProgressMonitor makes a new one on every call.
         */
        private int count;

        ProgressMeterMonitor(ProgressMeter progressMeter) {
            this.progressMeter = progressMeter;
        }

        @Override
        public void completedCalculationOfContentTree(int numberOfPages) {
            // The total set here is the divisor for the percentage computed as each page is
            // converted.
            progressMeter.setTotalObjects(numberOfPages);
        }

        @Override
        public void completedExportedHtmlConversionForPage(String pageTitle, String targetName) {
            progressMeter.setCurrentCount(++count);
            // Pages fill 0 to 90 percent, and completion sets 100. Math.max keeps the divisor at
            // least 1 and caps the result at 90 when more pages arrive than the total: with a
            // total of 40, page 10 gives 10*90/40 = 22, and with a total of 0, page 3 gives 3*90/3
            // = 90.
            progressMeter.setPercentage(count * 90 / Math.max(progressMeter.getTotal(), count));
        }

        @Override
        public void completed(String downloadPath) {
            // The status holds the download path here and the error message in errored, and the
            // completed flag tells readers which of the two it holds.
            progressMeter.setStatus(downloadPath);
            progressMeter.setPercentage(100);
            progressMeter.setCompletedSuccessfully(true);
        }

        @Override
        public void errored(String message) {
            // Errors also jump to 100 percent, so a poller sees the export as finished and reads
            // the failure from the status.
            progressMeter.setStatus(message);
            progressMeter.setPercentage(100);
            progressMeter.setCompletedSuccessfully(false);
        }
    }
}
