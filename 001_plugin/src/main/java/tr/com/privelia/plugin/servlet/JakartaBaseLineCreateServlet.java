/*
 * Passes Jakarta servlet GET and POST requests on to BaseLineCreateServletCore. All collaborators,
 * including the access-mode service, are handed unchanged to a single core built in the
 * constructor. Each request only wraps the Jakarta request and response in adapters before
 * delegating.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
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
import tr.com.privelia.plugin.servlet.core.BaseLineCreateServletCore;

public class JakartaBaseLineCreateServlet extends HttpServlet {

    private final BaseLineCreateServletCore core;

    /**
     * The servlet itself calls none of these services; they matter only to the core.
     */
    public JakartaBaseLineCreateServlet(TemplateRenderer templateRenderer,
                                        PluginSettingsFactory pluginSettingsFactory,
                                        PluginLicenseManager licenseManager,
                                        BaselineService baselineService,
                                        BaselineDateService dateService,
                                        VersionSpecificPermissionService permissionService,
                                        AccessModeService accessModeService,
                                        UserAccessor userAccessor) {
        this.core = new BaseLineCreateServletCore(templateRenderer, pluginSettingsFactory,
                licenseManager, baselineService, dateService, permissionService, accessModeService, userAccessor);
    }

    /**
     * A fresh adapter pair is made for each request. The core is the one shared object, so a
     * container calling this servlet from several threads at once sends all of those calls into
     * that same core.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        core.doGet(new JakartaHttpRequestAdapter(req), new JakartaHttpServletResponseAdapter(resp));
    }

    /**
     * POST delegates to core.doPost the same way, and never to doGet.
     */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
        core.doPost(new JakartaHttpRequestAdapter(req), new JakartaHttpServletResponseAdapter(resp));
    }
}
