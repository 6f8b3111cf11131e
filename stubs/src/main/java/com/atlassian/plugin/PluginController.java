// Stands in for Confluence's PluginController so the app can run here.
package com.atlassian.plugin;

/**
 * Installs and removes plugins (only named by the app).
 */
public interface PluginController {
}
