/*
 * Passes Jakarta servlet GET requests on to BaseLineMainServletCore. The constructor takes nine
 * collaborators, including the user manager, access-mode service and license manager, and hands
 * every one of them unchanged to a single core built once per servlet instance. Each request only
 * wraps the Jakarta request and response in fresh adapters before delegating.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import tr.com.privelia.plugin.VersionSpecificPermissionService;
import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.context.JakartaHttpRequestAdapter;
import tr.com.privelia.plugin.context.JakartaHttpServletResponseAdapter;
import tr.com.privelia.plugin.servlet.core.BaseLineMainServletCore;

public class JakartaBaseLineMainServlet extends HttpServlet {

    private final BaseLineMainServletCore core;

    public JakartaBaseLineMainServlet(TemplateRenderer templateRenderer,
                                      SpaceManager spaceManager,
                                      BaselineService baselineService,
                                      VersionSpecificPermissionService permissionService,
                                      PluginSettingsFactory pluginSettingsFactory,
                                      UserManager userManager,
                                      PluginLicenseManager licenseManager,
                                      AccessModeService accessModeService,
                                      UserAccessor userAccessor) {
        this.core = new BaseLineMainServletCore(templateRenderer, spaceManager, baselineService,
                permissionService, pluginSettingsFactory, userManager, licenseManager, accessModeService, userAccessor);
    }

    /**
     * Only GET is overridden; a POST receives HttpServlet's default unsupported-method error
     * without touching the core.
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) {
        this.core.doGet(new JakartaHttpRequestAdapter(request), new JakartaHttpServletResponseAdapter(response));
    }
}
