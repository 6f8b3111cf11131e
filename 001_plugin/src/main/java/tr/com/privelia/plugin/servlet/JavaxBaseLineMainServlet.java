/*
 * Exposes the baseline main core as a GET-only javax.servlet endpoint. Nine services, including
 * both UserManager and UserAccessor, go into one BaseLineMainServletCore. Each GET wraps the
 * request and response in new javax adapters before calling the core. No method here carries a
 * security-token annotation, and other HTTP methods fall to HttpServlet defaults.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tr.com.privelia.plugin.VersionSpecificPermissionService;
import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.context.JavaxHttpRequestAdapter;
import tr.com.privelia.plugin.context.JavaxHttpServletResponseAdapter;
import tr.com.privelia.plugin.servlet.core.BaseLineMainServletCore;

/**
 * Delegate servlet: logic delegated to Plain Java BaseLineMainServletCore.
 */
public class JavaxBaseLineMainServlet extends HttpServlet {
    /**
     * Shared across all requests the servlet instance handles.
     */
    private final BaseLineMainServletCore core;

    public JavaxBaseLineMainServlet(TemplateRenderer templateRenderer,
                                     SpaceManager spaceManager,
                                     BaselineService baselineService,
                                     VersionSpecificPermissionService versionSpecificPermissionService,
                                     PluginSettingsFactory pluginSettingsFactory,
                                     UserManager userManager,
                                     PluginLicenseManager pluginLicenseManager,
                                     AccessModeService accessModeService,
                                     UserAccessor userAccessor) {
        // This is the largest dependency set among these delegates, and the servlet only forwards
        // it, so adding a service means changing this constructor and the core's together.
        this.core = new BaseLineMainServletCore(templateRenderer, spaceManager, baselineService,
                versionSpecificPermissionService, pluginSettingsFactory, userManager,
                pluginLicenseManager, accessModeService, userAccessor);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        // Adapters are created per GET and not kept after the call.
        core.doGet(new JavaxHttpRequestAdapter(req), new JavaxHttpServletResponseAdapter(resp));
    }
}
