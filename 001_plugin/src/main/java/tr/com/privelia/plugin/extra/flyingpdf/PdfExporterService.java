package tr.com.privelia.plugin.extra.flyingpdf;

import com.atlassian.confluence.importexport.ImportExportException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.ContentTree;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.core.util.ProgressMeter;
import com.atlassian.user.User;

import java.io.File;

import tr.com.privelia.plugin.extra.flyingpdf.analytic.SpaceExportMetrics;

/**
 * Exports pages as PDF files in the host's temp folder.
 */
public interface PdfExporterService {

    /**
     * Gives a monitor that writes the export's progress into the given meter.
     */
    PdfExportProgressMonitor createProgressMonitor(ProgressMeter progressMeter);

    File createPdfForPage(User user, AbstractPage page, String contextPath) throws ImportExportException;

    /**
     * Exports every page of the tree, in tree order, into one file named after the prefix.
     */
    File createPdfForBaseline(String fileNamePrefix, User user, ContentTree contentTree, String contextPath,
                              Space space, SpaceExportMetrics metrics, PdfExportProgressMonitor monitor)
            throws ImportExportException;
}
