package tr.com.privelia.plugin;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

/**
 * A paid licence, handed to the app by tests alone.
 */
public class LicensedPluginLicenseManager implements PluginLicenseManager {

    @Override
    public Option<PluginLicense> getLicense() {
        return Option.some(Option::none);
    }
}
