/*
 * Deletes one baseline of a space in response to a POST carrying the space key and the baseline
 * name. The same guards as baseline creation run first, each answering 403 with a JSON message: a
 * user must be logged in, the license must be valid and read-only mode must be off. The space is
 * then looked up, and deleteBaseline is called only for a user in both the delete groups and the
 * view groups. Messages are HTML-escaped and wrapped as JSON with a message and an empty warnings
 * list.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.config.ApplicationConfiguration;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.json.jsonorg.JSONException;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.renderer.v2.components.HtmlEscaper;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.xwork.RequireSecurityToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.utils.UserHasCondition;
import tr.com.privelia.plugin.utils.Utils;

public class BaseLineDeleteServlet extends HttpServlet {

	private final static long serialVersionUID = -4682475343896576658L;
	private static final Logger LOG = LoggerFactory.getLogger(BaseLineDeleteServlet.class);

	private final ApplicationConfiguration applicationConfiguration;
	private final SpaceManager spaceManager;
	private final UserHasCondition userHasCondition;
	private final PluginLicenseManager licenseManager;
	private final BaselineService baselineService;

	public BaseLineDeleteServlet(ApplicationConfiguration applicationConfiguration, SpaceManager spaceManager,
								 BaselineService baselineService, PluginSettingsFactory pluginSettingsFactory,
								 UserAccessor userAccessor, PluginLicenseManager licenseManager) {
		this.applicationConfiguration = applicationConfiguration;
		this.spaceManager = spaceManager;
		this.baselineService = baselineService;
		this.userHasCondition = new UserHasCondition(userAccessor, pluginSettingsFactory);
		this.licenseManager = licenseManager;
	}

	@Override
	@RequireSecurityToken(true)
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
		if (AuthenticatedUserThreadLocal.get() == null) {
			sendResponseToClient(resp, HttpServletResponse.SC_FORBIDDEN, "You are not authorized for this operation.");
			return;
		}

		if (!Utils.isLicenseValid(licenseManager)) {
			sendResponseToClient(resp, HttpServletResponse.SC_FORBIDDEN, "Your Baselines for Confluence license has expired.");
			return;
		}

		if (Utils.isReadOnlyModeEnabled(applicationConfiguration)) {
			sendResponseToClient(resp, HttpServletResponse.SC_FORBIDDEN, "Read-only mode is enabled. You cannot create baseline right now.");
			return;
		}

		// The parameters are named space and baseline, and the baseline name goes to the service
		// as received.
		String spaceKey = req.getParameter("space");
		String baselineName = req.getParameter("baseline");
		LOG.debug("Delete request received for baseline '{}' of space '{}' ", baselineName, spaceKey);

		// An unknown or missing key ends the request after a debug log, with no status or body set
		// here.
		Space space = spaceManager.getSpace(spaceKey);
		if (space == null) {
			LOG.debug("There is no space with this key: {} ", spaceKey);
			return;
		}

		Boolean isInViewGroups = userHasCondition.isInViewGroups(AuthenticatedUserThreadLocal.getUsername());
		Boolean isInDeleteGroups = userHasCondition.isInDeleteGroups(AuthenticatedUserThreadLocal.getUsername());

		// Deleting needs both memberships, while comparing accepts either edit or view groups.
		// Both Booleans are unboxed, so a null result would throw out of doPost.
		if (isInDeleteGroups && isInViewGroups) {
			// Nothing is written after a successful delete, so the response keeps the container's
			// default status.
			baselineService.deleteBaseline(space, baselineName);
			LOG.debug("Baseline '{}' of space '{}' removed ", baselineName, spaceKey);
		} else {
			LOG.error("You are not authorized for deleting baselines.");
			sendResponseToClient(resp, HttpServletResponse.SC_FORBIDDEN, "You are not authorized for this operation.");
		}
	}

	/**
	 * This gives the same JSON shape as in the create servlet: the message plus an always-empty
	 * warnings list.
	 */
	private void sendResponseToClient(HttpServletResponse response, int httpStatus, String message) {
		sendResponseToClient(response, httpStatus, message, new ArrayList<>());
	}

	private void sendResponseToClient(HttpServletResponse response, int httpStatus, String message, List<String> warnings) {
		try {
			List<String> escapedWarnings = warnings.stream().map(warning -> HtmlEscaper.escapeAll(warning, false)).collect(Collectors.toList());
			response.setStatus(httpStatus);
			response.getWriter().write(getResultJSON(HtmlEscaper.escapeAll(message, false), escapedWarnings));
		} catch (IOException e) {
			LOG.error("Error while sending response to client.", e);
			try {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "An unexpected error occurred while processing your request: " + HtmlEscaper.escapeAll(e.getMessage(), false));
			} catch (IOException e2) {
				LOG.error(e2.getMessage(), e2);
			}
		}
	}

	/**
	 * If building the JSON fails, the client receives {} under the status that was already set.
	 */
	private String getResultJSON(String message, List<String> warnings) {
		try {
			JSONObject resultJSON = new JSONObject();
			resultJSON.put("message", message);
			resultJSON.put("warnings", warnings);
			return resultJSON.toString();
		} catch (JSONException e) {
			LOG.error("Error while creating json.", e);
			return "{}";
		}
	}

}
