/*
 * Serves the baseline creation feature: a GET renders the HTML create form and a POST starts
 * creating a baseline, answering in JSON. Both paths first check that a user is logged in and that
 * the plugin license is valid. POST also refuses while the instance is read-only. After that, the
 * user must be able to view the space named by the spaceKey parameter and belong to the edit
 * groups, as decided by a UserHasCondition built once in the constructor. Every POST reply goes
 * through sendResponseToClient, which writes an HTML-escaped message and a warnings list as one
 * JSON object.
 */
package tr.com.privelia.plugin.servlet.core;

import com.atlassian.confluence.api.model.accessmode.AccessMode;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.json.jsonorg.JSONException;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.renderer.v2.components.HtmlEscaper;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.VersionSpecificPermissionService;
import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.baseline.parameter.BaselineCreateParameterBuilder;
import tr.com.privelia.plugin.baseline.parameter.BaselineCreateParameters;
import tr.com.privelia.plugin.baseline.request.BaselineCreateRequest;
import tr.com.privelia.plugin.date.BaselineDateService;
import tr.com.privelia.plugin.exception.BaselineParameterException;
import tr.com.privelia.plugin.rest.context.HttpRequestAdapter;
import tr.com.privelia.plugin.servlet.context.HttpServletResponseAdapter;
import tr.com.privelia.plugin.utils.UrlUtils;
import tr.com.privelia.plugin.utils.UserHasCondition;
import tr.com.privelia.plugin.utils.Utils;

public class BaseLineCreateServletCore implements Serializable {

    private static final long serialVersionUID = 3174031603439715007L;

    private static final Logger LOG = LoggerFactory.getLogger(BaseLineCreateServletCore.class);

    /**
     * These are template paths for the TemplateRenderer; the not-authorised and license-error
     * paths are the same strings the main page core uses.
     */
    private static final String BASELINE_CREATE_TEMPLATE = "/templates/baselineCreate.vm";
    private static final String NOT_AUTH_TEMPLATE = "/templates/baselineNotAuth.vm";
    private static final String LICENSE_ERROR_TEMPLATE = "/templates/baselineInvalidLicense.vm";


    private final TemplateRenderer templateRenderer;
    private final UserHasCondition userHasCondition;
    private final PluginLicenseManager licenseManager;
    private final BaselineService baselineService;
    private final BaselineDateService dateService;
    private final VersionSpecificPermissionService permissionService;
    private final AccessModeService accessModeService;


    public BaseLineCreateServletCore(TemplateRenderer templateRenderer, PluginSettingsFactory pluginSettingsFactory,
                                     PluginLicenseManager licenseManager, BaselineService baselineService,
                                     BaselineDateService dateService, VersionSpecificPermissionService permissionService,
                                     AccessModeService accessModeService, UserAccessor userAccessor) {
        this.templateRenderer = templateRenderer;
        // UserHasCondition is built here from the settings factory and the user accessor, which
        // are held only inside it and not kept as fields of this class.
        this.userHasCondition = new UserHasCondition(pluginSettingsFactory, userAccessor);
        this.licenseManager = licenseManager;
        this.baselineService = baselineService;
        this.dateService = dateService;
        this.permissionService = permissionService;
        this.accessModeService = accessModeService;
    }


    /**
     * Renders the create form. An anonymous user or an invalid license gets its own page with an
     * empty context. A space the user cannot view gets a 403 with the JSON message from
     * sendResponseToClient. Any exception falls to the catch at the end.
     */
    public void doGet(HttpRequestAdapter req, HttpServletResponseAdapter resp) {
        final String spaceKey;

        try {
            // The content type is set before any branch, so both template pages and the form go
            // out as UTF-8 HTML.
            resp.setContentType("text/html;charset=utf-8");

            final Map<String, Object> context = new HashMap<>();

            if (AuthenticatedUserThreadLocal.get() == null) {
                templateRenderer.render(NOT_AUTH_TEMPLATE, context, resp.getWriter());
                return;
            }

            if (!Utils.isLicenseValid(licenseManager)) {
                LOG.debug("license is invalid");
                templateRenderer.render(LICENSE_ERROR_TEMPLATE, context, resp.getWriter());
                return;

            }

            // spaceKey is read only after the login and license checks pass, so those two pages
            // never depend on it.
            spaceKey = req.getParameter("spaceKey");

            LOG.debug("create servlet received GET request for space key {}", spaceKey);

            boolean userCanViewSpace = this.permissionService.userCanViewSpace(spaceKey);

            if (userCanViewSpace) {

                // The context is filled before the group test, but only the create template
                // receives it; the not-authorised page is rendered through the overload without a
                // context.
                final Boolean isInEditGroups = this.userHasCondition.isInEditGroups(AuthenticatedUserThreadLocal.getUsername());
                context.put("baseUrl", UrlUtils.getBaseUrl(req));
                context.put("spaceKey", spaceKey);
                context.put("currentDateForUser", this.dateService.getCurrentDateForUserAsString());
                if (isInEditGroups) {
                    templateRenderer.render(BASELINE_CREATE_TEMPLATE, context, resp.getWriter());
                    LOG.debug("create servlet GET completed with spaceKey: {}", spaceKey);
                } else {
                    LOG.debug("user does not have permission to create baseline");
                    templateRenderer.render(NOT_AUTH_TEMPLATE, resp.getWriter());
                }
            } else {
                // The return ends the request here; no template is rendered after the 403 body.
                sendResponseToClient(resp, 403, "You are not authorized for this operation.");
                return;
            }


        } catch (Exception e) {
            // Every exception ends here and answers 500. If the response is already committed,
            // sendError throws and that is only logged.
            LOG.error("Error while opening create baseline page.", e);
            try {
                resp.sendError(500);
            } catch (Exception e2) {
                LOG.error(e2.getMessage(), e2);
            }
        }
    }

    /**
     * Starts a baseline creation from the form parameters. Checks run in this order: login,
     * license, read-only mode, space view permission, then edit-group membership. Each refusal is
     * a 403 with its own message and stops the request before any parameter is parsed.
     */
    public void doPost(HttpRequestAdapter req, HttpServletResponseAdapter resp) {
        // The content type is set first so that refusals are declared JSON as well as the success
        // and error replies.
        resp.setContentType("application/json");

        if (AuthenticatedUserThreadLocal.get() == null) { // check if user has logged in
            sendResponseToClient(resp, 403, "You are not authorized for this operation.");
            return;
        }

        if (!Utils.isLicenseValid(licenseManager)) {
            sendResponseToClient(resp, 403, "Your Baselines for Confluence license has expired.");
            return;
        }

        // Creation is refused while the access mode is READ_ONLY, and this is checked before any
        // permission lookup.
        if (AccessMode.READ_ONLY == this.accessModeService.getAccessMode()) {
            sendResponseToClient(resp, 403, "Read-only mode is enabled. You cannot create baseline right now.");
            return;
        }

        final String spaceKey = req.getParameter("spaceKey");
        final boolean userCanViewSpace = this.permissionService.userCanViewSpace(spaceKey);
        if (!userCanViewSpace) {
            sendResponseToClient(resp, 403, "You are not authorized for this operation.");
            return;
        }

        final Boolean isInEditGroups = this.userHasCondition.isInEditGroups(AuthenticatedUserThreadLocal.getUsername());
        if (!isInEditGroups) {
            LOG.debug("user does not have permission to create baseline");
            sendResponseToClient(resp, 403, "unauthorized user");
            return;
        }

        try {
            // The whole parameter map becomes a request, which is then built into parameters. A
            // BaselineParameterException raised in this block becomes a 400 carrying its message.
            // Any other exception becomes a 500 carrying the exception message.
            final BaselineCreateRequest baselineCreateRequest = BaselineCreateRequest.fromRequestParameters(req.getParameterMap());
            final BaselineCreateParameters parameters = new BaselineCreateParameterBuilder(baselineCreateRequest).build();
            this.baselineService.startBaselineCreation(parameters, baselineCreateRequest);
            // The 200 reports only that startBaselineCreation returned, not that a baseline is
            // finished.
            sendResponseToClient(resp, 200, "Started baseline creation");
        } catch (BaselineParameterException e) {
            LOG.warn("BaselineParameterException", e);
            sendResponseToClient(resp, 400, e.getMessage());
        } catch (Exception e) {
            LOG.warn("Unexpected exception", e);
            sendResponseToClient(resp, 500, e.getMessage());
        }
    }

    /**
     * This is a shorthand that passes an empty warnings list, so the JSON still has a warnings
     * entry.
     */
    private void sendResponseToClient(HttpServletResponseAdapter response, int httpStatus, String message) {
        sendResponseToClient(response, httpStatus, message, new ArrayList<>());
    }

    /**
     * Escapes the message and each warning for HTML before they go into the JSON; for example, a
     * message containing < reaches the client as &lt;. The status is set before the body is
     * written. If writing throws IOException, the method falls back to sendError 500, and a
     * failure of that call is only logged.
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
     * Builds an object with message and warnings keys. If a JSONException occurs, the method
     * returns the literal {}, so the caller always has some text to write.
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
