/*
 * Declares how Confluence content becomes a W3C DOM document: a content tree within a space, the
 * same with progress reporting, a single blog post, or a generated table of contents, with
 * failures reported as ImportExportException.
 */
package tr.com.privelia.plugin.extra.flyingpdf.html;

import com.atlassian.confluence.importexport.ImportExportException;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.ContentTree;
import com.atlassian.confluence.spaces.Space;

import org.w3c.dom.Document;

import tr.com.privelia.plugin.extra.flyingpdf.PdfExportProgressMonitor;

public interface XhtmlBuilder {

    Document buildHtml(ContentTree nodes, Space space, LinkRenderingDetails linkDetails, DecorationPolicy decorationPolicy)
            throws ImportExportException;

    /**
     * Variant that also receives a PdfExportProgressMonitor for reporting export progress.
     */
    Document buildHtml(ContentTree nodes, Space space, LinkRenderingDetails linkDetails, DecorationPolicy decorationPolicy,
                       PdfExportProgressMonitor pdfExportProgressMonitor) throws ImportExportException;

    Document buildHtml(BlogPost blogPost)
            throws ImportExportException;

    Document generateTableOfContents(String heading, Space space, TocBuilder tocBuilder) throws ImportExportException;

}
