// Stands in for Confluence's ApplicationConfiguration so the app can run here.
package com.atlassian.config;

/**
 * The host's configuration (only named by the older servlets).
 */
public interface ApplicationConfiguration {
}
