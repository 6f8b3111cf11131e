/*
 * Serves the baseline comparison page. A POST carrying an operation id, a space key and the
 * selected baseline names is checked, passed to BaselineService.compareBaselines, and the result
 * is rendered as HTML through the compare template. The checks run in a fixed order: a user who is
 * not logged in is redirected to login, an invalid license gets the license-error page, and a user
 * in neither the edit groups nor the view groups gets the not-authorized page. Known baseline
 * errors become 400 error pages with fixed messages and anything else becomes a 500, all written
 * by sendResponseToClient.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.xwork.RequireSecurityToken;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.baseline.parameter.BaselineCompareParameterBuilder;
import tr.com.privelia.plugin.date.BaselineDateService;
import tr.com.privelia.plugin.dto.BaselineDocumentTypeQuery;
import tr.com.privelia.plugin.dto.CompareResult;
import tr.com.privelia.plugin.exception.BaselineNotFoundException;
import tr.com.privelia.plugin.exception.InvalidBaselineNamesToCompareException;
import tr.com.privelia.plugin.exception.InvalidOperationIdException;
import tr.com.privelia.plugin.exception.OperationIdAlreadyExistsException;
import tr.com.privelia.plugin.exception.SpaceKeyParameterIsRequiredException;
import tr.com.privelia.plugin.exception.SpaceNotFoundException;
import tr.com.privelia.plugin.utils.TemplateUtil;
import tr.com.privelia.plugin.utils.UrlUtils;
import tr.com.privelia.plugin.utils.UserHasCondition;
import tr.com.privelia.plugin.utils.Utils;

public class BaseLineCompareServlet extends HttpServlet {

    private static final long serialVersionUID = 400647569503228949L;
    private static final Logger LOG = LoggerFactory.getLogger(BaseLineCompareServlet.class);

    /**
     * These are the request parameter names read by doPost; selectedBaselines may appear several
     * times, since it is read with getParameterValues.
     */
    private static final String SPACE_KEY = "space";
    private static final String SELECTED_BASELINES = "selectedBaselines";
    private static final String OPERATION_ID = "operationId";

    private static final String NOT_AUTH_TEMPLATE = "/templates/baselineNotAuth.vm";
    private static final String LICENSE_ERROR_TEMPLATE = "/templates/baselineInvalidLicense.vm";
    private static final String COMPARE_TEMPLATE = "/templates/baselineCompare.vm";

    private final TemplateRenderer templateRenderer;
    private final LoginUriProvider loginUriProvider;
    private final PluginLicenseManager licenseManager;
    private final BaselineDateService dateService;
    private final UserHasCondition userHasCondition;
    private final BaselineService baselineService;

    public BaseLineCompareServlet(
            TemplateRenderer templateRenderer,
            LoginUriProvider loginUriProvider,
            PluginLicenseManager licenseManager,
            BaselineDateService dateService,
            BaselineService baselineService,
            UserAccessor userAccessor,
            PluginSettingsFactory pluginSettingsFactory) {
        this.templateRenderer = templateRenderer;
        this.loginUriProvider = loginUriProvider;
        this.licenseManager = licenseManager;
        this.dateService = dateService;
        // The group checker is built here from the user accessor and plugin settings, and neither
        // of those two services is kept as a field.
        this.userHasCondition = new UserHasCondition(userAccessor, pluginSettingsFactory);
        this.baselineService = baselineService;
    }


    @Override
    @RequireSecurityToken(true)
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
        try {
            // The content type is set first so that every page rendered later, the error pages
            // included, goes out as UTF-8 HTML.
            resp.setContentType("text/html;charset=utf-8");

            ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
            // An anonymous request is sent to the login page instead of being shown an error, and
            // the license and group checks below rely on a user being present.
            if (currentUser == null) {
                Utils.redirectToLogin(req, resp, loginUriProvider);
                return;
            }

            // The same empty context goes to the license and not-authorized templates, so they
            // receive no variables; compare data is added only after all checks pass.
            Map<String, Object> context = Maps.newHashMap();
            if (!Utils.isLicenseValid(licenseManager)) {
                templateRenderer.render(LICENSE_ERROR_TEMPLATE, context, resp.getWriter());
                return;
            }

            Boolean userIsInEditGroups = userHasCondition.isInEditGroups(AuthenticatedUserThreadLocal.getUsername());
            Boolean userIsInViewGroups = userHasCondition.isInViewGroups(AuthenticatedUserThreadLocal.getUsername());
            // Viewing a comparison needs membership in either group list. The || unboxes both
            // Boolean results, so a null would throw and end in the generic 500 branch.
            if (!(userIsInEditGroups || userIsInViewGroups)) {
                templateRenderer.render(NOT_AUTH_TEMPLATE, context, resp.getWriter());
                return;
            }

            // The builder receives the raw request values, any of which may be null; the specific
            // exceptions caught below come from build or compareBaselines.
            BaselineCompareParameterBuilder.BaselineCompareParameters parameters =
                    new BaselineCompareParameterBuilder(req.getParameter(OPERATION_ID),
                            req.getParameter(SPACE_KEY), req.getParameterValues(SELECTED_BASELINES)).build();

            CompareResult compareResult = baselineService.compareBaselines(parameters);


            context.put("compareResult", compareResult);
            context.put("df", dateService.getUserPreferencesDateFormatter());
            context.put("baseUrl", UrlUtils.getBaseUrl(req));
            // The three document-type names are passed as strings so the template can use the same
            // names that BaselineDocumentTypeQuery defines.
            context.put("page", BaselineDocumentTypeQuery.PAGE.toString());
            context.put("attachment", BaselineDocumentTypeQuery.ATTACHMENT.toString());
            context.put("anyDocument", BaselineDocumentTypeQuery.ANY_DOCUMENT.toString());
            // The version flags are evaluated on each request and handed to the template as
            // booleans, and the template decides what they change.
            context.put("isCurrentVersionEqualOrHigherThan6_13_0",
                    Utils.isCurrentVersionEqualOrHigherThan("6.13.0"));
            context.put("isCurrentVersionEqualOrHigherThan7_4_17",
                    Utils.isCurrentVersionEqualOrHigherThan("7.4.17"));

            templateRenderer.render(COMPARE_TEMPLATE, context, resp.getWriter());

        } catch (SpaceKeyParameterIsRequiredException e) {
            LOG.debug("SpaceKeyParameterIsRequiredException", e);
            sendResponseToClient(resp, HttpServletResponse.SC_BAD_REQUEST, "space-key parameter is required");
        } catch (SpaceNotFoundException e) {
            LOG.debug("SpaceNotFoundException", e);
            sendResponseToClient(resp, HttpServletResponse.SC_BAD_REQUEST, "space not found");
        } catch (InvalidOperationIdException e) {
            LOG.debug("InvalidOperationIdException", e);
            sendResponseToClient(resp, HttpServletResponse.SC_BAD_REQUEST, "invalid operationId");
        } catch (OperationIdAlreadyExistsException e) {
            LOG.debug("OperationIdAlreadyExistsException", e);
            sendResponseToClient(resp, HttpServletResponse.SC_BAD_REQUEST, "operationId already exists");
        } catch (InvalidBaselineNamesToCompareException e) {
            LOG.debug("InvalidBaselineNamesToCompareException", e);
            sendResponseToClient(resp, HttpServletResponse.SC_BAD_REQUEST, "invalid baselines");
        } catch (BaselineNotFoundException e) {
            LOG.debug("BaselineNotFoundException", e);
            sendResponseToClient(resp, HttpServletResponse.SC_BAD_REQUEST, "baseline not found");
        } catch (Exception e) {
            // Unexpected failures are logged at debug level only, so they appear in the log only
            // when debug logging is enabled for this class.
            LOG.debug("Unexpected exception", e);
            sendResponseToClient(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "an unexpected error has occurred");
        }
    }

    /**
     * The status is set before the error page is written, because a status set after the body is
     * committed has no effect. An IOException from the writer is only logged.
     */
    private void sendResponseToClient(HttpServletResponse resp, int httpStatus, String message) {
        try {
            resp.setStatus(httpStatus);

            TemplateUtil templateUtil = new TemplateUtil(this.templateRenderer);
            templateUtil.renderErrorPage(message, resp.getWriter());
        } catch (IOException e) {
            LOG.error("Could not send response to client.", e);
        }
    }
}
