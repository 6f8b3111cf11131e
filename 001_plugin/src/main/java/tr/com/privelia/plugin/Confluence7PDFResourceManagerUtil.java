/*
 * Static helper that asks a Confluence 7 or 8 ConfluenceWebResourceManager for the markup of the
 * required web resources, letting UrlMode.AUTO pick the URL form.
 */
package tr.com.privelia.plugin;

import com.atlassian.confluence.plugin.webresource.ConfluenceWebResourceManager;
import com.atlassian.webresource.api.UrlMode;

/**
 * Renders the PDF export's web resources on Confluence 7 and 8.
 */
public class Confluence7PDFResourceManagerUtil {

    private Confluence7PDFResourceManagerUtil() {
    }

    public static String getResourcesForConfluence7And8(ConfluenceWebResourceManager webResourceManager) {
        return webResourceManager.getRequiredResources(UrlMode.AUTO);
    }
}
