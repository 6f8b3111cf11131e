// Stands in for Confluence's PluginAccessor so the app can run here.
package com.atlassian.plugin;

public interface PluginAccessor {

    /**
     * The installed plugin with this key, or null.
     */
    Plugin getPlugin(String key);
}
