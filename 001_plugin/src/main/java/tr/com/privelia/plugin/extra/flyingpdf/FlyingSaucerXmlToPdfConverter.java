/*
 * Turns a parsed XHTML DOM into a PDF file on disk and reports progress through a
 * PdfExportProgressMonitor. The four-argument convert first creates the target file, then renders
 * into it with ITextRenderer, using an optional custom font and the requested CSS media type. It
 * then counts the finished file's pages for the monitor. The three-argument form takes the same
 * path with a NoOpProgressMonitor, and any failure during rendering leaves as an
 * ImportExportException.
 */
package tr.com.privelia.plugin.extra.flyingpdf;

import com.atlassian.confluence.importexport.ImportExportException;
import com.atlassian.confluence.importexport.resource.DownloadResourceManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.lowagie.text.pdf.BaseFont;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.ITextRenderer;

import tr.com.privelia.plugin.extra.flyingpdf.config.PdfExportFontManager;
import tr.com.privelia.plugin.extra.flyingpdf.util.PdfUtils;
import tr.com.privelia.plugin.utils.FileUtils;

/**
 * Lays out an XHTML document with Flying Saucer and writes it through iText into a new PDF file
 * in the host's temp folder. Relative URLs resolve against the host's base URL.
 */
public class FlyingSaucerXmlToPdfConverter implements XmlToPdfConverter {

    private static final String EXPORT_DIR_PREFIX = "pdfexport-";

    private final SettingsManager settingsManager;
    private final PdfExportFontManager pdfExportFontManager;
    private final BootstrapManager bootstrapManager;

    public FlyingSaucerXmlToPdfConverter(SettingsManager settingsManager,
                                         DownloadResourceManager downloadResourceManager,
                                         PdfExportFontManager pdfExportFontManager,
                                         BootstrapManager bootstrapManager) {
        this.settingsManager = settingsManager;
        this.pdfExportFontManager = pdfExportFontManager;
        this.bootstrapManager = bootstrapManager;
    }

    @Override
    public File convertXhtmlToPdf(String title, Document doc, String cssMediaType) throws ImportExportException {
        return convertXhtmlToPdf(title, doc, new NoOpProgressMonitor(), cssMediaType);
    }

    @Override
    public File convertXhtmlToPdf(String title, Document doc, PdfExportProgressMonitor monitor, String cssMediaType)
            throws ImportExportException {
        monitor.beginHtmlToPdfConversion();
        // The title is handed to the file helper with the prefix and the pdf extension, and a null
        // result means no file could be made, which is reported before anything is rendered.
        File pdfFile = FileUtils.generateFileInTempDir(bootstrapManager, EXPORT_DIR_PREFIX, "pdf", title);
        if (pdfFile == null) {
            throw new ImportExportException("Could not create the PDF file for " + title);
        }
        // try-with-resources closes the stream before the page count below reads the file back, so
        // the count sees a complete PDF.
        try (OutputStream out = new FileOutputStream(pdfFile)) {
            ITextRenderer renderer = new ITextRenderer();
            File font = pdfExportFontManager.getCustomFont();
            if (font != null) {
                // IDENTITY_H with EMBEDDED registers the font for Unicode text and embeds it, so
                // its glyphs show even where the reader lacks the font.
                renderer.getFontResolver().addFont(font.getAbsolutePath(), BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            }
            // The media type decides which @media CSS rules apply during layout, and
            // InternalPdfExporterService passes print.
            renderer.getSharedContext().setMedia(cssMediaType);
            // The trailing slash makes relative references resolve under the base URL, so with a
            // base path of /wiki the reference img.png becomes /wiki/img.png rather than /img.png.
            renderer.setDocument(doc, settingsManager.getGlobalSettings().getBaseUrl() + "/");
            // createPDF writes the pages that layout computed, so layout must run first.
            renderer.layout();
            renderer.createPDF(out);
        } catch (Exception e) {
            // Every layout, font or I/O failure, checked or unchecked, leaves as this one
            // exception type, with the cause's message appended.
            throw new ImportExportException("Could not write the PDF file for " + title + ": " + e.getMessage());
        }
        // This is reached only after a successful write, and the page count comes from reading the
        // finished file.
        monitor.completedCalculationOfPdfPages(PdfUtils.numberOfPages(pdfFile));
        return pdfFile;
    }
}
