/*
 * Routes javax.servlet GET and POST requests to a single BaseLineConditionServletCore built from
 * five services. GET reaches core.doGet directly, while POST carries the security-token annotation
 * before it reaches core.doPost. Both handlers wrap the request and response in fresh javax
 * adapters. Other HTTP methods are left to HttpServlet defaults.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.xwork.RequireSecurityToken;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tr.com.privelia.plugin.context.JavaxHttpRequestAdapter;
import tr.com.privelia.plugin.context.JavaxHttpServletResponseAdapter;
import tr.com.privelia.plugin.servlet.core.BaseLineConditionServletCore;

/**
 * Javax servlet delegate.
 *
 * Delegates all logic to {@link BaseLineConditionServletCore} which uses
 * framework-neutral request/response interfaces.
 */
public class JavaxBaseLineConditionServlet extends HttpServlet {

    /**
     * One core serves both handlers and every request this servlet instance receives.
     */
    private final BaseLineConditionServletCore core;

    public JavaxBaseLineConditionServlet(TemplateRenderer templateRenderer,
                                          UserManager userManager,
                                          LoginUriProvider loginUriProvider,
                                          PluginSettingsFactory pluginSettingsFactory,
                                          PluginLicenseManager licenseManager) {
        this.core = new BaseLineConditionServletCore(templateRenderer, userManager, loginUriProvider,
                pluginSettingsFactory, licenseManager);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        // GET goes to the core without the annotation used on POST.
        core.doGet(new JavaxHttpRequestAdapter(req), new JavaxHttpServletResponseAdapter(resp));
    }

    /**
     * {@code @RequireSecurityToken(true)} validates the synchronizer token on POST requests,
     * preventing CSRF on the BaseLine condition settings modal.
     */
    @Override
    @RequireSecurityToken(true)
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
        // Same adapter types and the same core as the GET path; only the annotation on the entry
        // point differs.
        core.doPost(new JavaxHttpRequestAdapter(req), new JavaxHttpServletResponseAdapter(resp));
    }
}
