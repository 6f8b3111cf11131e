/*
 * Turns page content into one parsed W3C DOM for the PDF renderer. The tree and single-page entry
 * points gather pages into an ordered list and pass it to build. For each page, build renders it
 * through the host Renderer, wraps it in a div under an escaped, anchored h1, and reports the
 * anchor to the progress monitor. parse then adds the doctype, the escaped title, the host's PDF
 * resources and the space's style sheet, and parses the whole string as namespace-aware XML. The
 * table of contents goes through the same parse, so every document gets the same head.
 */
package tr.com.privelia.plugin.extra.flyingpdf.html;

import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.importexport.ImportExportException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.ContentNode;
import com.atlassian.confluence.pages.ContentTree;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.renderer.v2.components.HtmlEscaper;
import com.atlassian.sal.api.message.I18nResolver;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xhtmlrenderer.resource.FSEntityResolver;
import org.xml.sax.InputSource;

import tr.com.privelia.plugin.extra.flyingpdf.NoOpProgressMonitor;
import tr.com.privelia.plugin.extra.flyingpdf.PdfExportProgressMonitor;
import tr.com.privelia.plugin.extra.flyingpdf.PdfResourceManager;
import tr.com.privelia.plugin.extra.flyingpdf.config.DefaultPdfExportSettingsManager;

/**
 * Builds one XHTML document from the pages that the host's renderer turns into XHTML: each page
 * under its title, in order, with the export style sheet and the host's PDF resources in the head.
 */
public class RenderedXhtmlBuilder implements XhtmlBuilder {

    /**
     * Prepended to every document in parse; the DTD it names is looked up through the
     * FSEntityResolver set on the parser.
     */
    private static final String DOCTYPE = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" "
            + "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";

    private final Renderer renderer;
    private final DefaultPdfExportSettingsManager pdfExportSettingsManager;
    private final PdfResourceManager pdfResourceManager;

    public RenderedXhtmlBuilder(Renderer renderer, BootstrapManager bootstrapManager, SettingsManager settingsManager,
                                DefaultPdfExportSettingsManager pdfExportSettingsManager,
                                PdfResourceManager pdfResourceManager, ExportHtmlService exportHtmlService,
                                I18nResolver i18nResolver) {
        this.renderer = renderer;
        this.pdfExportSettingsManager = pdfExportSettingsManager;
        this.pdfResourceManager = pdfResourceManager;
    }

    /**
     * Same result as the five-argument form, with a monitor that records nothing.
     */
    @Override
    public Document buildHtml(ContentTree nodes, Space space, LinkRenderingDetails linkDetails,
                              DecorationPolicy decorationPolicy) throws ImportExportException {
        return buildHtml(nodes, space, linkDetails, decorationPolicy, new NoOpProgressMonitor());
    }

    /**
     * getAllContentNodes fixes the page order. The document title is the space name, so space must
     * not be null here, although getStyle itself accepts a null space.
     */
    @Override
    public Document buildHtml(ContentTree nodes, Space space, LinkRenderingDetails linkDetails,
                              DecorationPolicy decorationPolicy, PdfExportProgressMonitor monitor)
            throws ImportExportException {
        List<AbstractPage> pages = new ArrayList<>();
        for (ContentNode node : nodes.getAllContentNodes()) {
            pages.add(node.getPage());
        }
        return build(space.getName(), space, pages, monitor);
    }

    @Override
    public Document buildHtml(BlogPost blogPost) throws ImportExportException {
        // The cast selects the AbstractPage overload, so a blog post is exported exactly like a
        // page.
        return buildHtml((AbstractPage) blogPost);
    }

    /**
     * Builds the document of a single page or blog post.
     */
    public Document buildHtml(AbstractPage page) throws ImportExportException {
        // The document takes the page's own title and uses the style sheet of the page's space.
        return build(page.getTitle(), page.getSpace(), Collections.singletonList(page), new NoOpProgressMonitor());
    }

    @Override
    public Document generateTableOfContents(String heading, Space space, TocBuilder tocBuilder)
            throws ImportExportException {
        // The heading and every entry are escaped. Each key becomes an href of "#key", so a key
        // such as "page-42", the form build gives its anchors, links to that page's h1. For
        // example, the entry ("page-42", "Guide") becomes <li><a href="#page-42">Guide</a></li>.
        StringBuilder body = new StringBuilder("<h1>").append(escape(heading)).append("</h1><ul>");
        for (Map.Entry<String, String> entry : tocBuilder.getEntries().entrySet()) {
            body.append("<li><a href=\"#").append(escape(entry.getKey())).append("\">")
                    .append(escape(entry.getValue())).append("</a></li>");
        }
        return parse(heading, space, body.append("</ul>").toString());
    }

    private Document build(String title, Space space, List<AbstractPage> pages, PdfExportProgressMonitor monitor)
            throws ImportExportException {
        StringBuilder body = new StringBuilder();
        for (AbstractPage page : pages) {
            // For example, page id 42 gives "page-42". The same string becomes the h1 id and is
            // reported to the monitor, so anything that receives it can link to that heading.
            String anchor = "page-" + page.getIdAsString();
            // The rendered XHTML is appended without escaping. It must already be well-formed XML,
            // or parsing fails for the whole document, not just for this page.
            String rendered = renderer.render(page, new DefaultConversionContext(page.toPageContext()));
            body.append("<div class=\"pdf-page\"><h1 id=\"").append(anchor).append("\">")
                    .append(escape(page.getTitle())).append("</h1>").append(rendered).append("</div>");
            // Reported once per page, after that page has been appended, in list order.
            monitor.completedExportedHtmlConversionForPage(page.getTitle(), anchor);
        }
        return parse(title, space, body.toString());
    }

    private Document parse(String title, Space space, String body) throws ImportExportException {
        // Runs before getResources for every document built, the table of contents included.
        pdfResourceManager.requireResourcesForPdf();
        String style = pdfExportSettingsManager.getStyle(space);
        // Only the title and the style sheet are escaped here. The body is inserted as it is
        // because build and generateTableOfContents have already escaped their own text. A null
        // style leaves out the style element entirely.
        String html = DOCTYPE + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + escape(title)
                + "</title>" + pdfResourceManager.getResources()
                + (style != null ? "<style type=\"text/css\">" + escape(style) + "</style>" : "")
                + "</head><body>" + body + "</body></html>";
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness keeps the XHTML namespace declared on the html element attached
            // to every element in the DOM.
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(FSEntityResolver.instance());
            return builder.parse(new InputSource(new StringReader(html)));
        } catch (Exception e) {
            // Any parse or setup failure, such as a malformed rendered page, surfaces as an
            // ImportExportException that carries the original message.
            throw new ImportExportException("Could not build the export XHTML: " + e.getMessage());
        }
    }

    /**
     * Every piece of plain text placed into markup goes through this: titles, headings,
     * table-of-contents entries and the style sheet.
     */
    private static String escape(String text) {
        return HtmlEscaper.escapeAll(text, false);
    }
}
