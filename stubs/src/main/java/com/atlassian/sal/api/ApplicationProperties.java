// Stands in for Confluence's ApplicationProperties so the app can run here.
package com.atlassian.sal.api;

/**
 * The host's properties (only named by the app).
 */
public interface ApplicationProperties {
}
