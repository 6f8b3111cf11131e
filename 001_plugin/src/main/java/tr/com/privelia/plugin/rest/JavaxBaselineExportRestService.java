/*
 * Exposes export operations under /exportService on the javax.ws.rs and javax.servlet APIs,
 * mirroring the jakarta resource around the same core implementation. Each method wraps the
 * servlet request in a JavaxHttpRequestAdapter and passes a JavaxResponseFactory, so the core
 * builds a javax Response without depending on either API. The returned value is cast back to a
 * javax Response.
 */
package tr.com.privelia.plugin.rest;

import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import tr.com.privelia.plugin.VersionSpecificPermissionService;
import tr.com.privelia.plugin.context.JavaxHttpRequestAdapter;
import tr.com.privelia.plugin.context.JavaxResponseFactory;
import tr.com.privelia.plugin.export.BaselineExportService;
import tr.com.privelia.plugin.rest.core.BaselineExportRestServiceCore;
import tr.com.privelia.plugin.rest.core.impl.BaselineExportRestServiceCoreImpl;

@Path("/exportService")
public class JavaxBaselineExportRestService implements BaselineExportRestService<HttpServletRequest, Response> {

    private final BaselineExportRestServiceCore core;
    private final JavaxResponseFactory responseFactory;

    public JavaxBaselineExportRestService(BaselineExportService baselineExportService,
                                          PluginSettingsFactory pluginSettingsFactory,
                                          PluginLicenseManager licenseManager,
                                          VersionSpecificPermissionService permissionService,
                                          UserAccessor userAccessor) {
        this.core = new BaselineExportRestServiceCoreImpl(
                baselineExportService, pluginSettingsFactory, licenseManager, permissionService, userAccessor
        );
        // The factory decides the response type, so it must be the javax one for the casts below
        // to succeed.
        this.responseFactory = new JavaxResponseFactory();
    }

    /**
     * A missing pageId arrives as null, while a missing pageVersion arrives as 0 because it is a
     * primitive int.
     */
    @Override
    @GET
    @Path("/createPdf")
    public Response createPdf(@QueryParam("pageId") Long pageId, @QueryParam("pageVersion") int pageVersion, @QueryParam("spaceKey") String spaceKey, @Context HttpServletRequest request) {
        return (Response) core.createPdf(pageId, pageVersion, spaceKey, new JavaxHttpRequestAdapter(request), responseFactory);
    }

    @Override
    @GET
    @Path("/createPdfForBaseline")
    public Response createPdfForBaseline(@QueryParam("baselineName") String baselineName, @QueryParam("spaceKey") String spaceKey, @Context HttpServletRequest request) {
        return (Response) core.createPdfForBaseline(baselineName, spaceKey, new JavaxHttpRequestAdapter(request), responseFactory);
    }

    /**
     * The separator choice is forwarded as a raw string, and the core interprets it.
     */
    @Override
    @GET
    @Path("/createCsv")
    public Response createCsvSemicolon(@QueryParam("baselineName") String baselineName, @QueryParam("spaceKey") String spaceKey, @QueryParam("separatorType") String separatorType, @Context HttpServletRequest request) {
        return (Response) core.createCsvSemicolon(baselineName, spaceKey, separatorType, new JavaxHttpRequestAdapter(request), responseFactory);
    }

    /**
     * JAX-RS converts the query string into a UUID before the call, so malformed ids never reach
     * the core.
     */
    @Override
    @GET
    @Path("/getProcess")
    public Response getProcess(@QueryParam("exportId") UUID exportId) {
        return (Response) core.getProcess(exportId, responseFactory);
    }

}
