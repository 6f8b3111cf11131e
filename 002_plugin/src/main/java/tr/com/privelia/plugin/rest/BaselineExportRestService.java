/*
 * Exposes REST endpoints under /exportService that start PDF and CSV exports of baseline content
 * and report on running PDF exports. Each export endpoint first checks that the signed-in user
 * belongs to the plugin's export groups, and answers 403 otherwise. The two PDF endpoints also
 * answer 403 when the plugin license is not valid. The actual work goes to BaselineExportService.
 * A baseline PDF export returns an id, which the client passes to getProcess to read progress from
 * the static BaselinePdfExportProcessTracker.
 */
package tr.com.privelia.plugin.rest;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import tr.com.privelia.plugin.dto.BaselineCsvSeparatorType;
import tr.com.privelia.plugin.exception.BaselinePDFExportLimitException;
import tr.com.privelia.plugin.export.BaselineExportService;
import tr.com.privelia.plugin.export.BaselinePdfExportProcessTracker;
import tr.com.privelia.plugin.utils.UserHasCondition;
import tr.com.privelia.plugin.utils.Utils;

@Path("/exportService")
public class BaselineExportRestService {
	
	private BaselineExportService baselineExportService;
	/**
	 * Decides export group membership and is built in the constructor from the user accessor and
	 * plugin settings, not injected.
	 */
	private UserHasCondition userHasCondition;
	private final PluginLicenseManager licenseManager;

    public BaselineExportRestService(final BaselineExportService pdfExportService, final UserAccessor userAccessor,
				 					 final PluginSettingsFactory pluginSettingsFactory, final PluginLicenseManager licenseManager) {
        this.baselineExportService = pdfExportService;
        this.userHasCondition = new UserHasCondition(userAccessor, pluginSettingsFactory);
		this.licenseManager = licenseManager;
    }

    /**
     * Exports one page at a given version and returns the service's result string as plain text.
     * The license check runs before the group check, so an invalid license answers with the
     * license message even for users outside the export groups.
     */
    @GET
    @Path("/createPdf")
	  public Response createPdf(@QueryParam(value = "pageId") final Long pageId, @QueryParam(value = "pageVersion") final int pageVersion, @Context final HttpServletRequest request) {
		if (!Utils.isLicenseValid(licenseManager)) {
			return Response.status(Response.Status.FORBIDDEN).entity("Your Baselines for Confluence license has been expired.").build();
		}

		if (userHasCondition.isInExportGroups(AuthenticatedUserThreadLocal.get().getName())) {
			String result = baselineExportService.createPdfForPage(pageId, pageVersion, request.getContextPath());
			return Response.ok(result, MediaType.TEXT_PLAIN).build();
		} else {
			return Response.status(Response.Status.FORBIDDEN).entity("You are not authorized for pdf export operation.").build();
		}
    }

	@GET
	@Path("/createPdfForBaseline")
	public Response createPdfForBaseline(@QueryParam(value = "baselineName") final String baselineName, @QueryParam(value = "spaceKey") final String spaceKey, @Context final HttpServletRequest request) {
		if (!Utils.isLicenseValid(licenseManager)) {
			return Response.status(Response.Status.FORBIDDEN).entity("Your Baselines for Confluence license has been expired.").build();
		}

		if (userHasCondition.isInExportGroups(AuthenticatedUserThreadLocal.get().getName())) {
			try {
				// The id identifies this export in the progress tracker, and the client polls
				// getProcess with it. A null id is passed through as a null entity.
				UUID exportId = baselineExportService.createPdfForBaseline(baselineName, spaceKey, request.getContextPath());
				return Response.ok(exportId != null ? exportId.toString() : null, MediaType.TEXT_PLAIN).build();
			} catch (BaselinePDFExportLimitException e) {
				// Hitting the PDF export limit is reported as 400 with the exception's own
				// message, not as 403.
				return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
			}
		} else {
			return Response.status(Response.Status.FORBIDDEN).entity("You are not authorized for pdf export operation.").build();
		}
	}

	@GET
	@Path("/createCsv")
	public Response createCsvSemicolon(@QueryParam(value = "baselineName") final String baselineName,
									   @QueryParam(value = "spaceKey") final String spaceKey,
									   @QueryParam(value = "separatorType") final String separatorType,
									   @Context final HttpServletRequest request) {

		if (userHasCondition.isInExportGroups(AuthenticatedUserThreadLocal.get().getName())) {
			String requestURL = request.getRequestURL().toString();
			String requestURI = request.getRequestURI();

			// Removing the URI from the full request URL leaves scheme, host and port. Adding the
			// context path then gives the base URL, so a request for /ctx/rest/... on some host
			// yields that host followed by /ctx.
			String baseURL = requestURL.replace(requestURI, "") + request.getContextPath();
			BaselineCsvSeparatorType csvSeparatorType = BaselineCsvSeparatorType.lookup(separatorType);

			String result = baselineExportService.createCsvForBaseline(baselineName, spaceKey, csvSeparatorType, baseURL);
			return Response.ok(result, MediaType.TEXT_PLAIN).build();
		} else {
			return Response.status(Response.Status.FORBIDDEN).entity("You are not authorized for csv export operation.").build();
		}
	}

	@GET
	@Path("/getProcess")
	public Response getProcess(@QueryParam(value = "exportId") final UUID exportId) {
		// Each value is a separate lookup in the tracker by export id. The JSON key names below
		// form the response that progress polling reads.
		JSONObject data = new JSONObject();
		data.put("percentageComplete", BaselinePdfExportProcessTracker.getPercentageComplete(exportId));
		data.put("currentCount", BaselinePdfExportProcessTracker.getCurrentCount(exportId));
		data.put("total", BaselinePdfExportProcessTracker.getTotal(exportId));
		data.put("isCompletedSuccessfully", BaselinePdfExportProcessTracker.isCompletedSuccessfully(exportId));
		data.put("status", BaselinePdfExportProcessTracker.getStatus(exportId));

		return Response.ok(data.toString(), MediaType.APPLICATION_JSON).build();
    }

}
