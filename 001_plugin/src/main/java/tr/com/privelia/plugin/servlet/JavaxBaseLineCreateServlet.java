/*
 * Gives the baseline create core a javax.servlet entry point for GET and POST. The constructor
 * feeds eight services, including AccessModeService, into one BaseLineCreateServletCore. Each
 * handler wraps the request and response in new javax adapters and calls the matching core method.
 * Only POST is annotated to require a security token.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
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
import tr.com.privelia.plugin.servlet.core.BaseLineCreateServletCore;

public class JavaxBaseLineCreateServlet extends HttpServlet {
	/**
	 * One core per servlet instance, reused by every GET and POST.
	 */
	private final BaseLineCreateServletCore core;

	public JavaxBaseLineCreateServlet(TemplateRenderer templateRenderer,
                                       PluginSettingsFactory pluginSettingsFactory,
                                       PluginLicenseManager pluginLicenseManager,
                                       BaselineService baselineService,
                                       BaselineDateService baselineDateService,
                                       VersionSpecificPermissionService versionSpecificPermissionService,
                                       AccessModeService accessModeService,
                                       UserAccessor userAccessor) {
		// The servlet keeps none of these services itself; only the core holds them, so a new
		// dependency must be added here and in the core's constructor together.
		this.core = new BaseLineCreateServletCore(templateRenderer, pluginSettingsFactory, pluginLicenseManager,
				baselineService, baselineDateService, versionSpecificPermissionService, accessModeService, userAccessor);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
		// GET carries no token annotation and goes straight to the core's doGet.
		core.doGet(new JavaxHttpRequestAdapter(req), new JavaxHttpServletResponseAdapter(resp));
	}

	@Override
	@RequireSecurityToken(true)
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
		// Mirrors doGet but calls the core's doPost; the token annotation above applies to this
		// path only.
		core.doPost(new JavaxHttpRequestAdapter(req), new JavaxHttpServletResponseAdapter(resp));
	}
}
