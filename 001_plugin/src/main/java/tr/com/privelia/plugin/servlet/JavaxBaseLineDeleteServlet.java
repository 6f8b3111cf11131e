/*
 * Accepts only POST under javax.servlet and hands each delete request to a
 * BaseLineDeleteServletCore built from seven services. Unlike most delegates here, it takes no
 * TemplateRenderer, so this class gives the core no renderer. Each call wraps the request and
 * response in new javax adapters. Any other HTTP method falls to HttpServlet defaults.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.xwork.RequireSecurityToken;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tr.com.privelia.plugin.VersionSpecificPermissionService;
import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.context.JavaxHttpRequestAdapter;
import tr.com.privelia.plugin.context.JavaxHttpServletResponseAdapter;
import tr.com.privelia.plugin.servlet.core.BaseLineDeleteServletCore;

/**
 * Delegate servlet - logic delegated to BaseLineDeleteServletCore.
 */
public class JavaxBaseLineDeleteServlet extends HttpServlet {
	/**
	 * Built once in the constructor; all delete requests share it.
	 */
	private final BaseLineDeleteServletCore core;

	public JavaxBaseLineDeleteServlet(SpaceManager spaceManager,
                                       VersionSpecificPermissionService versionSpecificPermissionService,
                                       BaselineService baselineService,
                                       PluginSettingsFactory pluginSettingsFactory,
                                       PluginLicenseManager pluginLicenseManager,
                                       AccessModeService accessModeService,
                                       UserAccessor userAccessor) {
		// SpaceManager, AccessModeService and the other services are only passed through; the
		// servlet itself never uses them.
		this.core = new BaseLineDeleteServletCore(spaceManager, versionSpecificPermissionService, baselineService,
				pluginSettingsFactory, pluginLicenseManager, accessModeService, userAccessor);
	}

	/**
	 * {@code @RequireSecurityToken(true)} validates the synchronizer token on POST requests,
	 * preventing CSRF on BaseLine delete.
	 */
	@Override
	@RequireSecurityToken(true)
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
		// Adapters live only for this call, so the servlet holds no per-request data.
		core.doPost(new JavaxHttpRequestAdapter(req), new JavaxHttpServletResponseAdapter(resp));
	}
}
