/*
 * Passes Jakarta servlet POST requests on to BaseLineCompareServletCore, which does all the work.
 * The constructor hands every collaborator unchanged to a single core built once per servlet
 * instance. Each request only wraps the Jakarta request and response in fresh adapter objects
 * before delegating, so the core is the only state the servlet keeps.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.auth.LoginUriProvider;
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
import tr.com.privelia.plugin.servlet.core.BaseLineCompareServletCore;

@SuppressWarnings("Duplicates")
public class JakartaBaseLineCompareServlet extends HttpServlet {

    /**
     * HttpServlet is Serializable, so a fixed serialVersionUID is declared.
     */
    private static final long serialVersionUID = 400647569503228949L;

    private final BaseLineCompareServletCore core;

    public JakartaBaseLineCompareServlet(TemplateRenderer templateRenderer,
                                         LoginUriProvider loginUriProvider,
                                         PluginLicenseManager licenseManager,
                                         BaselineDateService dateService,
                                         BaselineService baselineService,
                                         VersionSpecificPermissionService permissionService,
                                         PluginSettingsFactory pluginSettingsFactory,
                                         UserAccessor userAccessor) {
        // None of these collaborators is stored on the servlet; only the core holds them.
        this.core = new BaseLineCompareServletCore(templateRenderer, loginUriProvider, licenseManager,
                dateService, baselineService, permissionService, pluginSettingsFactory, userAccessor);
    }

    /**
     * Only POST is overridden; GET and the other methods fall to HttpServlet's defaults, which
     * answer with an unsupported-method error.
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) {
        core.doPost(new JakartaHttpRequestAdapter(request), new JakartaHttpServletResponseAdapter(response));
    }
}
