/*
 * Serves the baseline creation form for one space and accepts its submission. doGet checks login,
 * the license, view permission on the space named by the space-key parameter, and membership in
 * the edit groups. If all pass, it renders the form with the base URL, space key and the user's
 * current date. doPost repeats these checks, adds a read-only mode check, and turns the raw
 * parameters into a BaselineCreateRequest, then into parameters, and then calls BaselineService.
 * Every POST outcome goes through sendResponseToClient, so the client always gets a JSON object
 * with an HTML-escaped message and warnings list.
 */
package tr.com.privelia.plugin.servlet;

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
import tr.com.privelia.plugin.context.JavaxHttpRequestAdapter;
import tr.com.privelia.plugin.baseline.parameter.BaselineCreateParameterBuilder;
import tr.com.privelia.plugin.baseline.parameter.BaselineCreateParameters;
import tr.com.privelia.plugin.baseline.request.BaselineCreateRequest;
import tr.com.privelia.plugin.date.BaselineDateService;
import tr.com.privelia.plugin.dto.BaselineCreateResult;
import tr.com.privelia.plugin.exception.BaselineParameterException;
import tr.com.privelia.plugin.services.PermissionService;
import tr.com.privelia.plugin.utils.UrlUtils;
import tr.com.privelia.plugin.utils.UserHasCondition;
import tr.com.privelia.plugin.utils.Utils;

public class BaseLineCreateServlet extends HttpServlet {

    private static final long serialVersionUID = 3174031603439715007L;

    private static final Logger LOG = LoggerFactory.getLogger(BaseLineCreateServlet.class);
    private static final String BASELINE_CREATE_TEMPLATE = "/templates/baselineCreate.vm";
    private static final String NOT_AUTH_TEMPLATE = "/templates/baselineNotAuth.vm";
    private static final String LICENSE_ERROR_TEMPLATE = "/templates/baselineInvalidLicense.vm";

    private final AccessModeService accessModeService;
    private final TemplateRenderer templateRenderer;
    private final UserHasCondition userHasCondition;
    private final PluginLicenseManager licenseManager;
    private final BaselineService baselineService;
    private final BaselineDateService dateService;
    private final PermissionService permissionService;

    public BaseLineCreateServlet(
            AccessModeService accessModeService,
            TemplateRenderer templateRenderer,
            PluginSettingsFactory pluginSettingsFactory,
            UserAccessor userAccessor,
            PluginLicenseManager licenseManager,
            BaselineService baselineService,
            BaselineDateService dateService,
            PermissionService permissionService) {
        this.accessModeService = accessModeService;
        this.templateRenderer = templateRenderer;
        // UserHasCondition is built from the same plugin settings factory, and its isInEditGroups
        // answer decides who may create baselines in both handlers.
        this.userHasCondition = new UserHasCondition(pluginSettingsFactory, userAccessor);
        this.licenseManager = licenseManager;
        this.baselineService = baselineService;
        this.dateService = dateService;
        this.permissionService = permissionService;
    }

    /**
     * Show the create baseline page, and pass the required paramaters to the template file for rendering the page.
     * In case the user is not authorized show the auth failed page.
     * In case the license is not valid show the invalid license page.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        try {
            resp.setContentType("text/html;charset=utf-8");
            Map<String, Object> context = Maps.newHashMap();
            // Unlike the admin page, an anonymous caller here gets the not-authorized page rather
            // than a login redirect.
            if (AuthenticatedUserThreadLocal.get() == null) {
                templateRenderer.render(NOT_AUTH_TEMPLATE, context, resp.getWriter());
            } else if (!Utils.isLicenseValid(licenseManager)) {
                LOG.debug("license is invalid");
                templateRenderer.render(LICENSE_ERROR_TEMPLATE, context, resp.getWriter());
            } else {
                String spaceKey = req.getParameter("space-key");
                LOG.debug("create servlet received GET request for space key {}", spaceKey);
                // The space permission is checked before the edit-group membership, so a user who
                // cannot see the space gets a 403 without the group settings being consulted.
                boolean userCanViewSpace = permissionService.userCanViewSpace(spaceKey);

                if (userCanViewSpace) {
                    final Boolean isInEditGroups = userHasCondition.isInEditGroups(AuthenticatedUserThreadLocal.getUsername());

                    context.put("baseUrl", UrlUtils.getBaseUrl(new JavaxHttpRequestAdapter(req)));
                    context.put("spaceKey", spaceKey);
                    context.put("currentDateForUser", dateService.getCurrentDateForUserAsString());

                    // The Boolean is unboxed here; a null answer would throw and end in the 500
                    // handling below.
                    if (isInEditGroups) {
                        templateRenderer.render(BASELINE_CREATE_TEMPLATE, context, resp.getWriter());
                        LOG.debug("create servlet GET completed with spaceKey: {}", spaceKey);
                    } else {
                        LOG.debug("user does not have permission to create baseline");
                        templateRenderer.render(NOT_AUTH_TEMPLATE, resp.getWriter());
                    }
                } else {
                    // This branch writes a JSON-shaped body through sendResponseToClient even
                    // though the content type was set to HTML above.
                    sendResponseToClient(resp, HttpServletResponse.SC_FORBIDDEN, "You are not authorized for this operation.");
                }
            }
        }catch (Exception e) {
            LOG.error("Error while opening create baseline page.", e);
            try {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } catch (Exception e2) {
                LOG.error(e2.getMessage(), e2);
            }
        }
    }

    /**
     * Create the baseline from the baseline create form.
     * In case the user is not authorized, the license is not valid or read-only mode is enabled respond with 403.
     * Send the warnings of the created baseline back to the client along with the success message.
     */
    @Override
    @RequireSecurityToken(true)
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
        // The content type is set before any branch because every path below writes its JSON
        // through sendResponseToClient. That helper handles its own IO errors, which is why doPost
        // needs no outer try.
        resp.setContentType("application/json");

        if (AuthenticatedUserThreadLocal.get() == null) {
            sendResponseToClient(resp, HttpServletResponse.SC_FORBIDDEN, "You are not authorized for this operation.");
        } else if (!Utils.isLicenseValid(licenseManager)) {
            sendResponseToClient(resp, HttpServletResponse.SC_FORBIDDEN, "Your Baselines for Confluence license has expired.");
        } else if (AccessMode.READ_ONLY == accessModeService.getAccessMode()) {
            sendResponseToClient(resp, HttpServletResponse.SC_FORBIDDEN, "Read-only mode is enabled. You cannot create baseline right now.");
        } else {
            String spaceKey = req.getParameter("space-key");
            boolean userCanViewSpace = permissionService.userCanViewSpace(spaceKey);

            if (!userCanViewSpace) {
                sendResponseToClient(resp, HttpServletResponse.SC_FORBIDDEN, "You are not authorized for this operation.");
            } else {
                final Boolean isInEditGroups = userHasCondition.isInEditGroups(AuthenticatedUserThreadLocal.getUsername());

                if (!isInEditGroups) {
                    LOG.debug("user does not have permission to create baseline");
                    sendResponseToClient(resp, HttpServletResponse.SC_FORBIDDEN, "unauthorized user");
                } else {
                    try {
                        // Parsing and building both run inside the try, so a
                        // BaselineParameterException from either step becomes a 400 carrying its
                        // message. Any other failure, including one from createBaseline, becomes a
                        // 500 carrying the exception message.
                        BaselineCreateRequest baselineCreateRequest = BaselineCreateRequest.fromRequestParameters(req.getParameterMap());
                        BaselineCreateParameters parameters = new BaselineCreateParameterBuilder(baselineCreateRequest).build();
                        BaselineCreateResult result = baselineService.createBaseline(parameters, baselineCreateRequest);

                        sendResponseToClient(resp, HttpServletResponse.SC_OK, result.getSuccessMessage(), result.getWarnings());
                    } catch (BaselineParameterException e) {
                        LOG.warn("BaselineParameterException", e);
                        sendResponseToClient(resp, HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                    } catch (Exception e) {
                        LOG.warn("Unexpected exception", e);
                        sendResponseToClient(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Passes an empty warnings list so that error responses have the same JSON shape as success
     * responses.
     */
    private void sendResponseToClient(HttpServletResponse response, int httpStatus, String message) {
        sendResponseToClient(response, httpStatus, message, new ArrayList<>());
    }

    private void sendResponseToClient(HttpServletResponse response, int httpStatus, String message, List<String> warnings) {
        try {
            // The message and each warning are HTML-escaped before going into the JSON, so the
            // client receives escaped text rather than raw markup.
            List<String> escapedWarnings = warnings.stream()
                    .map(warning -> HtmlEscaper.escapeAll(warning, false))
                    .collect(Collectors.toList());

            // The status is set before the body is written, because writing the body can commit
            // the response and fix its status.
            response.setStatus(httpStatus);
            response.getWriter().write(getResultJSON(HtmlEscaper.escapeAll(message, false), escapedWarnings));
        } catch (IOException e) {
            LOG.error("Error while sending response to client.", e);
            try {
                // This fallback runs only if writing the JSON body failed, and the IO error's
                // message is escaped before it is echoed in the error page.
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "An unexpected error occurred while processing your request: " + HtmlEscaper.escapeAll(e.getMessage(), false));
            } catch (IOException e2) {
                LOG.error(e2.getMessage(), e2);
            }
        }
    }

    /**
     * Produces {"message": ..., "warnings": [...]}. If building the JSON fails it returns "{}", so
     * the client still gets parseable JSON under the status already set.
     */
    private String getResultJSON(String message, List<String> warnings) {
        try {
            JSONObject resultJSON = new JSONObject();
            resultJSON.put("message", message);
            resultJSON.put("warnings", warnings);
            return resultJSON.toString();
        }catch (JSONException e){
            LOG.error("Error while creating json.", e);
            return "{}";
        }
    }
}
