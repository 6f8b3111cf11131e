/*
 * Exposes export operations under /exportService on the jakarta.ws.rs and jakarta.servlet APIs by
 * passing each call to a shared core. Each method wraps the servlet request in a
 * JakartaHttpRequestAdapter and passes a JakartaResponseFactory, so the core builds responses
 * without depending on either API. The result is then cast back to a jakarta Response. The javax
 * class has the same shape around the same core implementation.
 */
package tr.com.privelia.plugin.rest;

import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.api.license.PluginLicenseManager;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.util.UUID;

import javax.inject.Inject;

import tr.com.privelia.plugin.VersionSpecificPermissionService;
import tr.com.privelia.plugin.context.JakartaHttpRequestAdapter;
import tr.com.privelia.plugin.context.JakartaResponseFactory;
import tr.com.privelia.plugin.export.BaselineExportService;
import tr.com.privelia.plugin.rest.core.BaselineExportRestServiceCore;
import tr.com.privelia.plugin.rest.core.impl.BaselineExportRestServiceCoreImpl;

@Path("/exportService")
public class JakartaBaselineExportRestService implements BaselineExportRestService<HttpServletRequest, Response> {

    private final BaselineExportRestServiceCore core;
    private final JakartaResponseFactory responseFactory;

    /**
     * Platform services arrive by constructor injection and go straight into the core; this class
     * keeps no reference to them.
     */
    @Inject
    public JakartaBaselineExportRestService(BaselineExportService baselineExportService,
                                            PluginSettingsFactory pluginSettingsFactory,
                                            PluginLicenseManager licenseManager,
                                            VersionSpecificPermissionService permissionService,
                                            UserAccessor userAccessor) {
        // Each resource instance builds its own core from the injected services.
        this.core = new BaselineExportRestServiceCoreImpl(
                baselineExportService, pluginSettingsFactory, licenseManager, permissionService, userAccessor
        );
        this.responseFactory = new JakartaResponseFactory();
    }

    /**
     * Query parameters are bound by JAX-RS: a missing pageId arrives as null, while a missing
     * pageVersion, being a primitive int, arrives as 0.
     */
    @Override
    @GET
    @Path("/createPdf")
    public Response createPdf(@QueryParam("pageId") Long pageId, @QueryParam("pageVersion") int pageVersion, @QueryParam("spaceKey") String spaceKey, @Context HttpServletRequest request) {
        // The cast holds only because the core builds its result through the jakarta factory
        // passed in.
        return (Response) core.createPdf(pageId, pageVersion, spaceKey, new JakartaHttpRequestAdapter(request), responseFactory);
    }

    @Override
    @GET
    @Path("/createPdfForBaseline")
    public Response createPdfForBaseline(@QueryParam("baselineName") String baselineName, @QueryParam("spaceKey") String spaceKey, @Context HttpServletRequest request) {
        return (Response) core.createPdfForBaseline(baselineName, spaceKey, new JakartaHttpRequestAdapter(request), responseFactory);
    }

    /**
     * The separator choice is forwarded as a raw string; any interpretation of its value happens
     * in the core.
     */
    @Override
    @GET
    @Path("/createCsv")
    public Response createCsvSemicolon(@QueryParam("baselineName") String baselineName, @QueryParam("spaceKey") String spaceKey, @QueryParam("separatorType") String separatorType, @Context HttpServletRequest request) {
        return (Response) core.createCsvSemicolon(baselineName, spaceKey, separatorType, new JakartaHttpRequestAdapter(request), responseFactory);
    }

    /**
     * JAX-RS turns the query string into a UUID before this method runs, so a malformed id never
     * reaches the core.
     */
    @Override
    @GET
    @Path("/getProcess")
    public Response getProcess(@QueryParam("exportId") UUID exportId) {
        return (Response) core.getProcess(exportId, responseFactory);
    }

}
