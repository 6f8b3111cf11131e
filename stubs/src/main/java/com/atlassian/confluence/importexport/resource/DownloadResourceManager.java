// Stands in for Confluence's DownloadResourceManager so the app can run here.
package com.atlassian.confluence.importexport.resource;

/**
 * Reads downloadable resources.
 */
public interface DownloadResourceManager {
}
