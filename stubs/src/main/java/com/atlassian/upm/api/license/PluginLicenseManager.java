// Stands in for Confluence's PluginLicenseManager so the app can run here.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public interface PluginLicenseManager {

    /**
     * The app's licence; none when unpaid.
     */
    Option<PluginLicense> getLicense();
}
