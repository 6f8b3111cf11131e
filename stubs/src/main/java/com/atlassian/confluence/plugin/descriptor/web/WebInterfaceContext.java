// Stands in for Confluence's WebInterfaceContext so the app can run here.
package com.atlassian.confluence.plugin.descriptor.web;

import com.atlassian.confluence.user.ConfluenceUser;

/**
 * What a web-item condition is asked about.
 */
public interface WebInterfaceContext {

    /**
     * Null when anonymous.
     */
    ConfluenceUser getCurrentUser();
}
