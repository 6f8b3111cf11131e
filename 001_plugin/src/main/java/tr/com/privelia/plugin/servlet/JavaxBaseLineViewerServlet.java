/*
 * Javax counterpart of the Jakarta viewer delegate. POST requests are wrapped in javax adapters
 * and passed to a BaseLineViewerServletCore built from the same eight services in the same order.
 * Only doPost is overridden, and it carries the security-token annotation; other methods get
 * HttpServlet's default handling.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.xwork.RequireSecurityToken;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tr.com.privelia.plugin.VersionSpecificPermissionService;
import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.context.JavaxHttpRequestAdapter;
import tr.com.privelia.plugin.context.JavaxHttpServletResponseAdapter;
import tr.com.privelia.plugin.date.BaselineDateService;
import tr.com.privelia.plugin.servlet.core.BaseLineViewerServletCore;

/**
 * Delegate servlet - logic delegated to BaseLineViewerServletCore.
 */
public class JavaxBaseLineViewerServlet extends HttpServlet {
    /**
     * Created in the constructor and reused by every POST this instance receives.
     */
    private final BaseLineViewerServletCore core;

    public JavaxBaseLineViewerServlet(TemplateRenderer templateRenderer,
                                      SpaceManager spaceManager,
                                      UserAccessor userAccessor,
                                      PluginSettingsFactory pluginSettingsFactory,
                                      PluginLicenseManager pluginLicenseManager,
                                      BaselineDateService baselineDateService,
                                      BaselineService baselineService,
                                      VersionSpecificPermissionService versionSpecificPermissionService) {
        // The argument order matches the Jakarta viewer delegate, which builds the same core type,
        // so keep both in step when the core's constructor changes.
        this.core = new BaseLineViewerServletCore(templateRenderer, spaceManager, userAccessor,
                pluginSettingsFactory, pluginLicenseManager, baselineDateService,
                baselineService, versionSpecificPermissionService);
    }

    @Override
    @RequireSecurityToken(true)
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
        // Each POST gets new adapters, and the core sees the javax request only through them.
        core.doPost(new JavaxHttpRequestAdapter(req), new JavaxHttpServletResponseAdapter(resp));
    }
}
