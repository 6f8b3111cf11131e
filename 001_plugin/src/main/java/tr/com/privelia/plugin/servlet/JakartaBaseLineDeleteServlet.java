/*
 * Passes Jakarta servlet POST requests on to BaseLineDeleteServletCore. The constructor gives the
 * space manager, permission service, baseline service, plugin settings, license manager,
 * access-mode service and user accessor to a single core. Each request is wrapped in fresh
 * adapters and delegated.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.api.license.PluginLicenseManager;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import tr.com.privelia.plugin.VersionSpecificPermissionService;
import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.context.JakartaHttpRequestAdapter;
import tr.com.privelia.plugin.context.JakartaHttpServletResponseAdapter;
import tr.com.privelia.plugin.servlet.core.BaseLineDeleteServletCore;

public class JakartaBaseLineDeleteServlet extends HttpServlet {

    private final BaseLineDeleteServletCore core;

    /**
     * Nothing is kept on the servlet besides the core built from these arguments.
     */
    public JakartaBaseLineDeleteServlet(SpaceManager spaceManager,
                                        VersionSpecificPermissionService permissionService,
                                        BaselineService baselineService,
                                        PluginSettingsFactory pluginSettingsFactory,
                                        PluginLicenseManager licenseManager,
                                        AccessModeService accessModeService,
                                        UserAccessor userAccessor) {
        this.core = new BaseLineDeleteServletCore(spaceManager, permissionService, baselineService,
                pluginSettingsFactory, licenseManager, accessModeService, userAccessor);
    }

    /**
     * Only POST is overridden, so a GET here receives HttpServlet's default unsupported-method
     * error rather than reaching the core.
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) {
        core.doPost(new JakartaHttpRequestAdapter(request), new JakartaHttpServletResponseAdapter(response));
    }
}
