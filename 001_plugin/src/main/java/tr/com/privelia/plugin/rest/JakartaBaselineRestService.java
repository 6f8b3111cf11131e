/*
 * Accepts baseline creation as POST /baselineService/createBaseline on the jakarta API and hands
 * the unparsed body to a shared core along with the response factory. The injected platform
 * services, including the access mode service, go into the core at construction, and the core
 * returns a framework-neutral value that is cast back to a jakarta Response.
 */
package tr.com.privelia.plugin.rest;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.api.license.PluginLicenseManager;

import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;

import javax.inject.Inject;

import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.context.JakartaResponseFactory;
import tr.com.privelia.plugin.rest.core.BaselineRestServiceCore;
import tr.com.privelia.plugin.rest.core.impl.BaselineRestServiceCoreImpl;

@Path("/baselineService")
public class JakartaBaselineRestService implements BaselineRestService<Void, Response> {

    private final BaselineRestServiceCore core;
    private final JakartaResponseFactory responseFactory;

    /**
     * All five services go to the core in a fixed order that must match the core constructor's
     * parameter order.
     */
    @Inject
    public JakartaBaselineRestService(PluginSettingsFactory pluginSettingsFactory,
                                      PluginLicenseManager licenseManager,
                                      BaselineService baselineService,
                                      AccessModeService accessModeService,
                                      UserAccessor userAccessor) {
        this.core = new BaselineRestServiceCoreImpl(
                pluginSettingsFactory, licenseManager, baselineService, accessModeService, userAccessor
        );
        this.responseFactory = new JakartaResponseFactory();
    }

    /**
     * The body is bound as a plain String with no declared media type; parsing and validation are
     * left to the core.
     */
    @POST
    @Path("/createBaseline")
    @Override
    public Response createBaseline(String requestBody) {
        return (Response) core.createBaseline(requestBody, responseFactory);
    }

}
