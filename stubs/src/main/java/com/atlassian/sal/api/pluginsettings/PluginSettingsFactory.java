// Stands in for Confluence's PluginSettingsFactory so the app can run here.
package com.atlassian.sal.api.pluginsettings;

public interface PluginSettingsFactory {

    /**
     * The settings of a namespace (here a space key); every call sees the same values.
     */
    PluginSettings createSettingsForKey(String key);

    PluginSettings createGlobalSettings();
}
