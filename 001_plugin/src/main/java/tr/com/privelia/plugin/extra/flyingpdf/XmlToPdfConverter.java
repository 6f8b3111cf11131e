/*
 * Contract for turning an XHTML DOM document into a PDF file, with an optional progress monitor.
 */
package tr.com.privelia.plugin.extra.flyingpdf;

import com.atlassian.confluence.importexport.ImportExportException;

import java.io.File;

import org.w3c.dom.Document;

/**
 * Convert Xhtml to PDF file
 *
 */
public interface XmlToPdfConverter
{
    File convertXhtmlToPdf (String title, Document doc, String cssMediaType) throws ImportExportException;

    /**
     * Same conversion, but it takes a monitor that can receive the export's stage reports.
     */
    File convertXhtmlToPdf (String title, Document doc, PdfExportProgressMonitor monitor, String cssMediaType) throws ImportExportException;
}
