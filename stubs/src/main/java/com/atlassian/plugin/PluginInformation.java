// Stands in for Confluence's PluginInformation so the app can run here.
package com.atlassian.plugin;

public class PluginInformation {

    private final String version;

    public PluginInformation(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
