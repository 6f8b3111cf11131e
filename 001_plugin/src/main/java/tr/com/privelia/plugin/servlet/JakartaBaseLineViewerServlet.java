/*
 * Bridges jakarta.servlet POST requests to the baseline viewer core. The constructor takes eight
 * services and hands them to one BaseLineViewerServletCore. Each POST wraps the container's
 * request and response in Jakarta adapters before calling the core. Only doPost is overridden, so
 * other HTTP methods get HttpServlet's default handling, which rejects them.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import tr.com.privelia.plugin.VersionSpecificPermissionService;
import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.context.JakartaHttpRequestAdapter;
import tr.com.privelia.plugin.context.JakartaHttpServletResponseAdapter;
import tr.com.privelia.plugin.date.BaselineDateService;
import tr.com.privelia.plugin.servlet.core.BaseLineViewerServletCore;

/**
 * Jakarta servlet delegate.
 *
 * Jakarta variant delegates processing to {@link BaseLineViewerServletCore}.
 */
public class JakartaBaseLineViewerServlet extends HttpServlet {

    /**
     * Built once in the constructor and shared by every request this servlet instance serves, so
     * any state the core keeps is seen by concurrent requests.
     */
    private final BaseLineViewerServletCore core;

    public JakartaBaseLineViewerServlet(TemplateRenderer templateRenderer,
                                          SpaceManager spaceManager,
                                          UserAccessor userAccessor,
                                          PluginSettingsFactory pluginSettingsFactory,
                                          PluginLicenseManager licenseManager,
                                          BaselineDateService dateService,
                                          BaselineService baselineService,
                                          VersionSpecificPermissionService permissionService) {
        this.core = new BaseLineViewerServletCore(templateRenderer, spaceManager, userAccessor,
                pluginSettingsFactory, licenseManager, dateService, baselineService, permissionService);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
        // Fresh adapters wrap this call's request and response, so nothing request-specific is
        // held on the servlet between calls.
        core.doPost(new JakartaHttpRequestAdapter(req), new JakartaHttpServletResponseAdapter(resp));
    }
}
