// Stands in for Confluence's FormatSettingsManager so the app can run here.
package com.atlassian.confluence.core;

/**
 * The host's date format settings (only handed on by the app).
 */
public interface FormatSettingsManager {
}
