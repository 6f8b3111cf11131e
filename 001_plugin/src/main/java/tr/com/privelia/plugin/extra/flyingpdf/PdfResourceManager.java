/*
 * Supplies the web resources embedded in PDF export output from a shared Confluence web resource
 * manager. requireResourcesForPdf adds the pdf-export context to that manager, and getResources
 * then returns markup whose source depends on the running Confluence version.
 */
package tr.com.privelia.plugin.extra.flyingpdf;

import com.atlassian.confluence.plugin.webresource.ConfluenceWebResourceManager;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.velocity.htmlsafe.HtmlSafe;
import com.atlassian.webresource.api.UrlMode;

import tr.com.privelia.plugin.Confluence7PDFResourceManagerUtil;

public class PdfResourceManager
{
    private ConfluenceWebResourceManager webResourceManager;

    public PdfResourceManager (ConfluenceWebResourceManager webResourceManager)
    {
        this.webResourceManager = webResourceManager;
    }

    public void requireResourcesForPdf ()
    {
        this.webResourceManager.requireResourcesForContext("pdf-export");
    }

    @HtmlSafe
    public String getResources()
    {
        // The version string is matched by prefix, so "9.x" and "10.x" use getRequiredResources,
        // while any other version, such as "8.5.4", falls through to the Confluence 7/8 helper.
        if (GeneralUtil.getVersionNumber().startsWith("9") || GeneralUtil.getVersionNumber().startsWith("10")){
            return getResourcesForConfluence9();
        }

        return Confluence7PDFResourceManagerUtil.getResourcesForConfluence7And8(webResourceManager);
    }

    private String getResourcesForConfluence9()
    {
        return this.webResourceManager.getRequiredResources(UrlMode.AUTO);
    }
}
