// Stands in for Confluence's ConfluenceWebResourceManager so the app can run here.
package com.atlassian.confluence.plugin.webresource;

import com.atlassian.webresource.api.UrlMode;

public interface ConfluenceWebResourceManager {

    void requireResourcesForContext(String context);

    /**
     * The HTML tags of the resources required so far.
     */
    String getRequiredResources(UrlMode urlMode);
}
