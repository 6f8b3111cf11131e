/*
 * Handles a POST that deletes one named baseline from a space. The request first passes a login
 * check, a license check and a read-only check. Then the space named by the space parameter must
 * exist and be viewable by the user. Finally, the user must be in the delete groups and also in
 * the view or edit groups, as decided by a UserHasCondition built in the constructor. Refusals are
 * written as HTML-escaped JSON by sendResponseToClient, while a completed deletion writes no body.
 */
package tr.com.privelia.plugin.servlet.core;

import com.atlassian.confluence.api.model.accessmode.AccessMode;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.json.jsonorg.JSONException;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.renderer.v2.components.HtmlEscaper;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.VersionSpecificPermissionService;
import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.rest.context.HttpRequestAdapter;
import tr.com.privelia.plugin.servlet.context.HttpServletResponseAdapter;
import tr.com.privelia.plugin.utils.UserHasCondition;
import tr.com.privelia.plugin.utils.Utils;

public class BaseLineDeleteServletCore implements Serializable {

    private static final long serialVersionUID = -4682475343896576658L;


    private static final Logger LOG = LoggerFactory.getLogger(BaseLineDeleteServletCore.class);

    private final SpaceManager spaceManager;
    private final UserHasCondition userHasCondition;
    private final PluginLicenseManager licenseManager;
    private final BaselineService baselineService;
    private final VersionSpecificPermissionService permissionService;
    private final AccessModeService accessModeService;


    public BaseLineDeleteServletCore(SpaceManager spaceManager, VersionSpecificPermissionService permissionService, BaselineService baselineService
            , PluginSettingsFactory pluginSettingsFactory, PluginLicenseManager licenseManager, AccessModeService accessModeService, UserAccessor userAccessor) {
        this.spaceManager = spaceManager;
        this.baselineService = baselineService;
        this.permissionService = permissionService;
        // UserHasCondition is created here from the settings factory and the user accessor;
        // neither of these is kept as a separate field.
        this.userHasCondition = new UserHasCondition(pluginSettingsFactory, userAccessor);
        this.licenseManager = licenseManager;
        this.accessModeService = accessModeService;
    }


    /**
     * This POST takes the parameters space and baseline, not the spaceKey name used by the create
     * core. Every refusal answers 403 and returns before the baseline service is reached.
     */
    public void doPost(HttpRequestAdapter req, HttpServletResponseAdapter resp) {
        if (AuthenticatedUserThreadLocal.get() == null) {
            sendResponseToClient(resp, 403, "You are not authorized for this operation.");
            return;
        }
        if (!Utils.isLicenseValid(licenseManager)) {
            sendResponseToClient(resp, 403, "Your Baselines for Confluence license has expired.");
            return;
        }
        // Deletion is refused in READ_ONLY access mode before the space is even looked up.
        if (AccessMode.READ_ONLY == this.accessModeService.getAccessMode()) {
            sendResponseToClient(resp, 403, "Read-only mode is enabled. You cannot create baseline right now.");
            return;
        }
        final String spaceKey = req.getParameter("space");
        final String baselineName = req.getParameter("baseline");
        LOG.debug("Delete request received for baseline '{}' of space '{}' ", baselineName, spaceKey);

        // The Space object itself is looked up because both the permission check and
        // deleteBaseline take a Space rather than a key.
        final Space space = this.spaceManager.getSpace(spaceKey);
        // An unknown key is refused like a space the user may not view.
        if (space == null) {
            LOG.debug("There is no space with this key: {} ", spaceKey);
            sendResponseToClient(resp, 403, "You are not authorized for this operation.");
            return;
        }

        final boolean userCanViewSpace = this.permissionService.userCanViewSpace(space);
        if (!userCanViewSpace) {
            sendResponseToClient(resp, 403, "You are not authorized for this operation.");
            return;
        }



        // All three group lookups run for the current username before the decision is made.
        final Boolean isInViewGroups = this.userHasCondition.isInViewGroups(AuthenticatedUserThreadLocal.getUsername());
        final Boolean isInEditGroups = this.userHasCondition.isInEditGroups(AuthenticatedUserThreadLocal.getUsername());
        final Boolean isInDeleteGroups = this.userHasCondition.isInDeleteGroups(AuthenticatedUserThreadLocal.getUsername());

        // Worked cases: delete=true with view=false and edit=true passes. delete=true with
        // view=false and edit=false fails. view=true with edit=true but delete=false also fails.
        if (isInDeleteGroups && (isInViewGroups || isInEditGroups)) {
            // Nothing is written after a deletion, so the reply carries no message body.
            this.baselineService.deleteBaseline(space, baselineName);
            LOG.debug("Baseline '{}' of space '{}' removed ", baselineName, spaceKey);
        } else {
            LOG.error("You are not authorized for deleting baselines.");
            sendResponseToClient(resp, 403, "You are not authorized for this operation.");
        }
    }

    private void sendResponseToClient(HttpServletResponseAdapter response, int httpStatus, String message) {
        sendResponseToClient(response, httpStatus, message, new ArrayList<>());
    }

    /**
     * Writes the escaped message and warnings as one JSON object after setting the status. If
     * writing the body throws an IOException, the method falls back to sendError 500 and only logs
     * a second failure.
     */
    private void sendResponseToClient(HttpServletResponseAdapter response, int httpStatus, String message, List<String> warnings) {
        try {
            final List<String> escapedWarnings = warnings.stream()
                    .map(warning -> HtmlEscaper.escapeAll(warning, false))
                    .collect(Collectors.toList());
            response.setStatus(httpStatus);
            response.getWriter().write(getResultJSON(HtmlEscaper.escapeAll(message, false), escapedWarnings));
        } catch (IOException e) {
            LOG.error("Error while sending response to client.", e);
            try {
                response.sendError(500, "An unexpected error occurred while processing your request: " + HtmlEscaper.escapeAll(e.getMessage(), false));
            } catch (IOException e2) {
                LOG.error(e2.getMessage(), e2);
            }
        }
    }

    /**
     * Returns the message and warnings as a JSON string, or the literal {} if a JSONException
     * occurs.
     */
    private String getResultJSON(String message, List<String> warnings) {
        try {
            final JSONObject resultJSON = new JSONObject();
            resultJSON.put("message", message);
            resultJSON.put("warnings", warnings);
            return resultJSON.toString();
        } catch (JSONException e) {
            LOG.error("Error while creating json.", e);
            return "{}";
        }
    }

}
