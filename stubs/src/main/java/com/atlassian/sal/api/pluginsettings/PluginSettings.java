// Stands in for Confluence's PluginSettings so the app can run here.
package com.atlassian.sal.api.pluginsettings;

/**
 * Values kept under a namespace, handed back unchanged.
 */
public interface PluginSettings {

    Object get(String key);

    /**
     * Returns the value that was there before.
     */
    Object put(String key, Object value);

    Object remove(String key);
}
