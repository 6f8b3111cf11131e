// Stands in for Confluence's PluginLicense so the app can run here.
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

public interface PluginLicense {

    /**
     * What is wrong with the licence; none when it is valid.
     */
    Option<?> getError();
}
