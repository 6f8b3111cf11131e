/*
 * Passes Jakarta servlet GET and POST requests on to BaseLineConditionServletCore. The core is
 * built once in the constructor from the renderer, user manager, login URI provider, plugin
 * settings and license manager. Each handler wraps the request and response in fresh adapters for
 * the call.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import tr.com.privelia.plugin.context.JakartaHttpRequestAdapter;
import tr.com.privelia.plugin.context.JakartaHttpServletResponseAdapter;
import tr.com.privelia.plugin.servlet.core.BaseLineConditionServletCore;

public class JakartaBaseLineConditionServlet extends HttpServlet {

    private final BaseLineConditionServletCore core;

    public JakartaBaseLineConditionServlet(TemplateRenderer templateRenderer,
                                           UserManager userManager,
                                           LoginUriProvider loginUriProvider,
                                           PluginSettingsFactory pluginSettingsFactory,
                                           PluginLicenseManager licenseManager) {
        this.core = new BaseLineConditionServletCore(templateRenderer, userManager, loginUriProvider,
                pluginSettingsFactory, licenseManager);
    }

    /**
     * Each HTTP method goes only to its matching core method: doGet calls core.doGet and doPost
     * calls core.doPost.
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) {
        core.doGet(new JakartaHttpRequestAdapter(request), new JakartaHttpServletResponseAdapter(response));
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) {
        core.doPost(new JakartaHttpRequestAdapter(request), new JakartaHttpServletResponseAdapter(response));
    }
}
