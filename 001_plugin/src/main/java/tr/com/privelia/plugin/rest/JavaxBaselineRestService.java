/*
 * Exposes baseline creation as a JAX-RS POST endpoint. The injected Confluence services are handed
 * once to a shared core. Each request body goes to that core along with a javax response factory,
 * so the core builds the response this endpoint returns.
 */
package tr.com.privelia.plugin.rest;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.api.license.PluginLicenseManager;

import javax.inject.Inject;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.context.JavaxResponseFactory;
import tr.com.privelia.plugin.rest.core.BaselineRestServiceCore;
import tr.com.privelia.plugin.rest.core.impl.BaselineRestServiceCoreImpl;

@Path("/baselineService")
public class JavaxBaselineRestService implements BaselineRestService<Void, Response> {

	private final BaselineRestServiceCore core;
	private final JavaxResponseFactory responseFactory;

	@Inject
	public JavaxBaselineRestService(PluginSettingsFactory pluginSettingsFactory,
			PluginLicenseManager licenseManager, BaselineService baselineService,
			AccessModeService accessModeService, UserAccessor userAccessor) {
		// All checks and parsing live in the core, so this class only adapts the framework types.
		this.core = new BaselineRestServiceCoreImpl(pluginSettingsFactory, licenseManager, baselineService, accessModeService, userAccessor);
		this.responseFactory = new JavaxResponseFactory();
	}

	@POST
	@Path("/createBaseline")
	@Override
	public Response createBaseline(String requestBody) {
		// The core returns Object, so the cast holds only when JavaxResponseFactory's builders
		// produce a javax Response.
		return (Response) core.createBaseline(requestBody, responseFactory);
	}
}
