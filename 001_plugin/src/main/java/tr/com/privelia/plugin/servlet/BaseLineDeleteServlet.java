/*
 * Handles a POST that deletes one named baseline from a space, and answers every refusal with
 * status 403 and a small JSON body. doPost runs its checks in a fixed order and returns at the
 * first one that fails: a signed-in user, a valid plugin license, a site that is not read-only, a
 * space key that resolves to a space, view permission on that space, and membership in both the
 * view and delete groups. Only when all of these pass are the space and baseline name handed to
 * BaselineService. The two sendResponseToClient overloads build each reply, and HTML-escape its
 * text before getResultJSON wraps it in message and warnings fields.
 */
package tr.com.privelia.plugin.servlet;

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
import tr.com.privelia.plugin.services.PermissionService;
import tr.com.privelia.plugin.utils.UserHasCondition;
import tr.com.privelia.plugin.utils.Utils;

public class BaseLineDeleteServlet extends HttpServlet {

    private static final long serialVersionUID = -4682475343896576658L;
    private static final Logger LOG = LoggerFactory.getLogger(BaseLineDeleteServlet.class);
    private final AccessModeService accessModeService;
    private final SpaceManager spaceManager;
    private final UserHasCondition userHasCondition;
    private final PluginLicenseManager licenseManager;
    private final BaselineService baselineService;
    private final PermissionService permissionService;

    public BaseLineDeleteServlet(AccessModeService accessModeService,
                                 SpaceManager spaceManager,
                                 PermissionService permissionService,
                                 BaselineService baselineService,
                                 PluginSettingsFactory pluginSettingsFactory,
                                 UserAccessor userAccessor,
                                 PluginLicenseManager licenseManager) {
        this.accessModeService = accessModeService;
        this.spaceManager = spaceManager;
        this.baselineService = baselineService;
        this.permissionService = permissionService;
        // Every group check in doPost goes through this instance, which is built here from the
        // plugin settings factory and user accessor; the servlet keeps neither of those two as a
        // field.
        this.userHasCondition = new UserHasCondition(pluginSettingsFactory, userAccessor);
        this.licenseManager = licenseManager;
    }

    @Override
    @RequireSecurityToken(true)
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
        // Without a signed-in user there is no username for the group checks further down, so the
        // request stops here, before any other work.
        if (AuthenticatedUserThreadLocal.get() == null) {
            sendResponseToClient(resp,403,"You are not authorized for this operation.");
            return;
        }

        if (!Utils.isLicenseValid(this.licenseManager)) {
            sendResponseToClient(resp,403,"Your Baselines for Confluence license has expired.");
            return;
        }

        if (AccessMode.READ_ONLY == accessModeService.getAccessMode()) {
            sendResponseToClient(resp,403,"Read-only mode is enabled. You cannot create baseline right now.");
            return;
        }

        // Neither parameter is checked here; baselineName goes as it is to deleteBaseline, so a
        // null or unknown name is handled by BaselineService.
        String spaceKey = req.getParameter("space");
        String baselineName = req.getParameter("baseline");
        LOG.debug("Delete request received for baseline '{}' of space '{}' ", baselineName, spaceKey);

        Space space = spaceManager.getSpace(spaceKey);
        // An unknown space key gets the same 403 text as a permission failure, so the reply does
        // not show whether the space exists.
        if (space == null) {
            LOG.debug("There is no space with this key: {} ", spaceKey);
            sendResponseToClient(resp,403,"You are not authorized for this operation.");
            return;
        }
        boolean userCanViewSpace = this.permissionService.userCanViewSpace(space);
        if(!userCanViewSpace){
            sendResponseToClient(resp,403,"You are not authorized for this operation.");
            return;
        }
        Boolean isInViewGroups = userHasCondition.isInViewGroups(AuthenticatedUserThreadLocal.getUsername());
        Boolean isInDeleteGroups = userHasCondition.isInDeleteGroups(AuthenticatedUserThreadLocal.getUsername());

        // Both flags must be true, so a user in the delete groups but not the view groups is
        // refused. On success nothing is written, so the client gets the container's default
        // status with an empty body.
        if (isInDeleteGroups && isInViewGroups) {
            this.baselineService.deleteBaseline(space, baselineName);
            LOG.debug("Baseline '{}' of space '{}' removed ", baselineName, spaceKey);
        } else {
            LOG.error("You are not authorized for deleting baselines.");
            sendResponseToClient(resp,403,"You are not authorized for this operation.");
        }
    }

    /**
     * Every refusal in doPost uses this overload, and it passes an empty list, so those replies
     * always carry warnings as [].
     */
    private void sendResponseToClient(HttpServletResponse response, int httpStatus, String message) {
        sendResponseToClient(response, httpStatus, message, new ArrayList<>());
    }

    private void sendResponseToClient(HttpServletResponse response, int httpStatus, String message, List<String> warnings) {
        // The message and each warning are escaped for HTML before they go into the JSON string.
        try {
            List<String> escapedWarnings = warnings.stream()
                    .map(warning -> HtmlEscaper.escapeAll(warning, false))
                    .collect(Collectors.toList());
            // The status is set before the body is written, because once the writer flushes, the
            // status can no longer change.
            response.setStatus(httpStatus);
            response.getWriter().write(getResultJSON(HtmlEscaper.escapeAll(message, false), escapedWarnings));
        } catch (IOException e) {
            LOG.error("Error while sending response to client.", e);
            try {
                response.sendError(500,"An unexpected error occurred while processing your request: "+ HtmlEscaper.escapeAll(e.getMessage(), false));
            } catch (IOException e2) {
                LOG.error(e2.getMessage(), e2);
            }
        }
    }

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
