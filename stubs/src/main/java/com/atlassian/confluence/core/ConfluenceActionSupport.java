// Stands in for Confluence's ConfluenceActionSupport so the app can run here.
package com.atlassian.confluence.core;

/**
 * The helper object handed to templates.
 */
public class ConfluenceActionSupport {

    public ConfluenceActionSupport() {
    }
}
