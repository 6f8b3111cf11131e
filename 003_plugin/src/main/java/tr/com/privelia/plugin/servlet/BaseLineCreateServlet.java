/*
 * Handles the baseline creation form. GET renders the form page for users in the edit groups, and
 * POST creates the baseline through BaselineService and answers with JSON. POST checks, in order,
 * that a user is logged in, that the license is valid, that the instance is not in read-only mode
 * and that the user is in the edit groups, and each failure returns 403. The request parameters
 * pass through BaselineCreateRequest and BaselineCreateParameterBuilder before createBaseline
 * runs. Every POST response is a JSON object with a message and a warnings list, all HTML-escaped.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.config.ApplicationConfiguration;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.json.jsonorg.JSONException;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.renderer.v2.components.HtmlEscaper;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.xwork.RequireSecurityToken;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.baseline.parameter.BaselineCreateParameterBuilder;
import tr.com.privelia.plugin.baseline.parameter.BaselineCreateParameters;
import tr.com.privelia.plugin.baseline.request.BaselineCreateRequest;
import tr.com.privelia.plugin.date.BaselineDateService;
import tr.com.privelia.plugin.dto.BaselineCreateResult;
import tr.com.privelia.plugin.exception.BaselineParameterException;
import tr.com.privelia.plugin.utils.UrlUtils;
import tr.com.privelia.plugin.utils.UserHasCondition;
import tr.com.privelia.plugin.utils.Utils;

public class BaseLineCreateServlet extends HttpServlet {

    private static final long serialVersionUID = 3174031603439715007L;
    private static final Logger LOG = LoggerFactory.getLogger(BaseLineCreateServlet.class);

    private static final String BASELINE_CREATE_TEMPLATE = "/templates/baselineCreate.vm";
    private static final String NOT_AUTH_TEMPLATE = "/templates/baselineNotAuth.vm";
    private static final String LICENSE_ERROR_TEMPLATE = "/templates/baselineInvalidLicense.vm";

    private final ApplicationConfiguration applicationConfiguration;
    private final TemplateRenderer templateRenderer;
    private final UserHasCondition userHasCondition;
    private final PluginLicenseManager licenseManager;
    private final BaselineService baselineService;
    private final BaselineDateService dateService;

    public BaseLineCreateServlet(
            ApplicationConfiguration applicationConfiguration,
            TemplateRenderer templateRenderer,
            PluginSettingsFactory pluginSettingsFactory,
            UserAccessor userAccessor,
            PluginLicenseManager licenseManager,
            BaselineService baselineService,
            BaselineDateService dateService) {

        this.applicationConfiguration = applicationConfiguration;
        this.templateRenderer = templateRenderer;
        this.userHasCondition = new UserHasCondition(userAccessor, pluginSettingsFactory);
        this.licenseManager = licenseManager;
        this.baselineService = baselineService;
        this.dateService = dateService;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        try {

            resp.setContentType("text/html;charset=utf-8");

            Map<String, Object> context = Maps.newHashMap();

            if (AuthenticatedUserThreadLocal.get() == null) {
                templateRenderer.render(NOT_AUTH_TEMPLATE, context, resp.getWriter());
                return;
            }

            if (!Utils.isLicenseValid(licenseManager)) {
                LOG.debug("license is invalid");
                templateRenderer.render(LICENSE_ERROR_TEMPLATE, context, resp.getWriter());
                return;
            }

            // The space key comes from the space-key parameter and reaches the template as given,
            // even when it is absent; it is not looked up here.
            String spaceKey = req.getParameter("space-key");
            LOG.debug("create servlet received GET request for space key {}", spaceKey);
            Boolean isInEditGroups = userHasCondition.isInEditGroups(AuthenticatedUserThreadLocal.getUsername());
            context.put("baseUrl", UrlUtils.getBaseUrl(req));
            context.put("spaceKey", spaceKey);
            // The current date comes from dateService already formatted as a string for the
            // current user.
            context.put("currentDateForUser", dateService.getCurrentDateForUserAsString());

            // Only edit-group members see the form, and view-group membership is not enough.
            // Unboxing a null isInEditGroups would throw into the catch below, which only logs it.
            if (isInEditGroups) {
                templateRenderer.render(BASELINE_CREATE_TEMPLATE, context, resp.getWriter());
                LOG.debug("create servlet GET completed with spaceKey: {}", spaceKey);
            } else {
                LOG.debug("user does not have permission to create baseline");
                // This render passes no context map, so the not-authorized page gets no variables
                // here.
                templateRenderer.render(NOT_AUTH_TEMPLATE, resp.getWriter());
            }
        } catch (Exception e) {
            LOG.error("Error while opening create baseline page.", e);
        }
    }


    @Override
    @RequireSecurityToken(true)
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
        // The JSON content type is set before any check so that the 403 bodies below are JSON too.
        resp.setContentType("application/json");

        if (AuthenticatedUserThreadLocal.get() == null) {
            sendResponseToClient(resp, HttpServletResponse.SC_FORBIDDEN, "You are not authorized for this operation.");
            return;
        }

        if (!Utils.isLicenseValid(licenseManager)) {
            sendResponseToClient(resp, HttpServletResponse.SC_FORBIDDEN, "Your Baselines for Confluence license has expired.");
            return;
        }

        // Read-only mode is checked after the license and before the group lookup, so a read-only
        // instance refuses even edit-group users.
        if (Utils.isReadOnlyModeEnabled(applicationConfiguration)) {
            sendResponseToClient(resp, HttpServletResponse.SC_FORBIDDEN, "Read-only mode is enabled. You cannot create baseline right now.");
            return;
        }

        Boolean isInEditGroups = userHasCondition.isInEditGroups(AuthenticatedUserThreadLocal.getUsername());
        if (!isInEditGroups) {
            LOG.debug("user does not have permission to create baseline");
            sendResponseToClient(resp, HttpServletResponse.SC_FORBIDDEN, "unauthorized user");
            return;
        }

        try {
            // The whole parameter map is passed on. Invalid input is expected as
            // BaselineParameterException, which maps to a 400 carrying that exception's message.
            BaselineCreateRequest baselineCreateRequest = BaselineCreateRequest.fromRequestParameters(req.getParameterMap());
            BaselineCreateParameters parameters = new BaselineCreateParameterBuilder(baselineCreateRequest).build();
            BaselineCreateResult result = baselineService.createBaseline(parameters);
            // A success returns 200 with the service's message and any warnings it collected;
            // warnings never change the status.
            sendResponseToClient(resp, HttpServletResponse.SC_OK, result.getSuccessMessage(), result.getWarnings());
        } catch (BaselineParameterException e) {
            LOG.warn("BaselineParameterException", e);
            sendResponseToClient(resp, HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
        } catch (Exception e) {
            LOG.warn("Unexpected exception", e);
            // Unlike the compare servlet, the exception's own message goes back to the client,
            // escaped like any other message.
            sendResponseToClient(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    private void sendResponseToClient(HttpServletResponse response, int httpStatus, String message) {
        // Responses with only a message carry an empty warnings list, so the JSON always has both
        // keys.
        sendResponseToClient(response, httpStatus, message, new ArrayList<>());
    }

    /**
     * Both the message and each warning are HTML-escaped because the client may insert them into
     * the page as markup. For example, "<b>" is sent as "&lt;b&gt;".
     */
    private void sendResponseToClient(HttpServletResponse response, int httpStatus, String message, List<String> warnings) {
        try {
            List<String> escapedWarnings = warnings.stream().map(warning -> HtmlEscaper.escapeAll(warning, false))
                    .collect(Collectors.toList());
            // The status is set before the body is written, because it cannot change once the
            // response is committed.
            response.setStatus(httpStatus);
            response.getWriter().write(getResultJSON(HtmlEscaper.escapeAll(message, false), escapedWarnings));
        } catch (IOException e) {
            LOG.error("Error while sending response to client.", e);
            // If writing the JSON failed, sendError tries once more to report a 500 with the
            // escaped exception text, and a failure there is only logged.
            try {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "An unexpected error occurred while processing your request: " + HtmlEscaper.escapeAll(e.getMessage(), false));
            } catch (IOException e2) {
                LOG.error(e2.getMessage(), e2);
            }
        }
    }

    /**
     * This produces an object such as {"message":"Done","warnings":["a"]}. If building it fails,
     * the client gets an empty object with neither key.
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
