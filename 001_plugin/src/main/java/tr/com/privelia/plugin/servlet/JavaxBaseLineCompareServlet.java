/*
 * Exposes the baseline compare core as a javax.servlet endpoint that accepts only POST. The
 * constructor passes its eight services straight into one BaseLineCompareServletCore. doPost wraps
 * each request and response in javax adapters before delegating. The token annotation sits on
 * doPost alone, so a handler added here for another method would need the same annotation to be
 * covered.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.auth.LoginUriProvider;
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
import tr.com.privelia.plugin.servlet.core.BaseLineCompareServletCore;

public class JavaxBaseLineCompareServlet extends HttpServlet {
    /**
     * HttpServlet is Serializable; this fixed value keeps the serialized form's version stable
     * rather than letting the JVM compute one from the class shape.
     */
    private static final long serialVersionUID = 400647569503228949L;
    /**
     * Created once per servlet instance, so all concurrent compare requests go through the same
     * core object.
     */
    private final BaseLineCompareServletCore core;

    public JavaxBaseLineCompareServlet(TemplateRenderer templateRenderer,
                                       LoginUriProvider loginUriProvider,
                                       PluginLicenseManager pluginLicenseManager,
                                       BaselineDateService baselineDateService,
                                       BaselineService baselineService,
                                       VersionSpecificPermissionService versionSpecificPermissionService,
                                       PluginSettingsFactory pluginSettingsFactory,
                                       UserAccessor userAccessor) {
        this.core = new BaseLineCompareServletCore(templateRenderer, loginUriProvider, pluginLicenseManager,
                baselineDateService, baselineService, versionSpecificPermissionService,
                pluginSettingsFactory, userAccessor);
    }

    /**
     * {@code @RequireSecurityToken(true)} validates the synchronizer token on POST requests,
     * preventing CSRF on the BaseLine compare action.
     */
    @Override
    @RequireSecurityToken(true)
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
        // Adapters are created per call and dropped afterwards; the servlet keeps no request state
        // of its own.
        core.doPost(new JavaxHttpRequestAdapter(req), new JavaxHttpServletResponseAdapter(resp));
    }
}
