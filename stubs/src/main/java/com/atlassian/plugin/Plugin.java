// Stands in for Confluence's Plugin so the app can run here.
package com.atlassian.plugin;

/**
 * An installed plugin.
 */
public class Plugin {

    private final String key;
    private final PluginInformation pluginInformation;

    public Plugin(String key, PluginInformation pluginInformation) {
        this.key = key;
        this.pluginInformation = pluginInformation;
    }

    public String getKey() {
        return key;
    }

    public PluginInformation getPluginInformation() {
        return pluginInformation;
    }
}
