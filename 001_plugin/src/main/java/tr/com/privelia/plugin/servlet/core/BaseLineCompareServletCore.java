/*
 * Handles a baseline-compare POST. It checks, in order, that a user is logged in, that the plugin
 * license is valid, that the user is in the edit or view groups, and that the user may view the
 * requested space. It stops at the first failure with a login redirect or a rendered page.
 * Otherwise it builds compare parameters from the request, has the baseline service compare them,
 * and renders the result template with a date formatter, document-type names and version flags.
 * Known domain exceptions become 400 error pages, and anything else becomes a 500 page.
 */
package tr.com.privelia.plugin.servlet.core;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.VersionSpecificPermissionService;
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
import tr.com.privelia.plugin.rest.context.HttpRequestAdapter;
import tr.com.privelia.plugin.servlet.context.HttpServletResponseAdapter;
import tr.com.privelia.plugin.utils.TemplateUtil;
import tr.com.privelia.plugin.utils.UrlUtils;
import tr.com.privelia.plugin.utils.UserHasCondition;
import tr.com.privelia.plugin.utils.Utils;

/**
 * Holds collaborators that are set once in the constructor; each doPost call builds its own
 * template context from the request.
 */
public class BaseLineCompareServletCore implements Serializable {
    
    private static final long serialVersionUID = 400647569503228949L;
    private static final Logger LOG = LoggerFactory.getLogger(BaseLineCompareServletCore.class);
    /**
     * Request parameter names read by doPost: the space key, the repeated selected-baseline values
     * and the operation id.
     */
    private static final String SPACE_KEY = "space";
    private static final String SELECTED_BASELINES = "selectedBaselines";
    private static final String OPERATION_ID = "operationId";
    /**
     * Templates rendered for a failed permission check, an invalid license and a successful
     * compare.
     */
    private static final String NOT_AUTH_TEMPLATE = "/templates/baselineNotAuth.vm";
    private static final String LICENSE_ERROR_TEMPLATE = "/templates/baselineInvalidLicense.vm";
    private static final String COMPARE_TEMPLATE = "/templates/baselineCompare.vm";
    private final TemplateRenderer templateRenderer;
    private final LoginUriProvider loginUriProvider;
    private final PluginLicenseManager licenseManager;
    private final BaselineDateService dateService;
    private final UserHasCondition userHasCondition;
    private final BaselineService baselineService;
    private final VersionSpecificPermissionService permissionService;

    public BaseLineCompareServletCore(final TemplateRenderer templateRenderer,
                                      final LoginUriProvider loginUriProvider,
                                      final PluginLicenseManager licenseManager,
                                      final BaselineDateService dateService,
                                      final BaselineService baselineService,
                                      final VersionSpecificPermissionService permissionService,
                                      final PluginSettingsFactory pluginSettingsFactory,
                                      final UserAccessor userAccessor) {
        this.templateRenderer = templateRenderer;
        this.loginUriProvider = loginUriProvider;
        this.licenseManager = licenseManager;
        this.dateService = dateService;
        // The group-membership check is created here from the settings factory and user accessor
        // rather than passed in ready-made.
        this.userHasCondition = new UserHasCondition(pluginSettingsFactory, userAccessor);
        this.baselineService = baselineService;
        this.permissionService = permissionService;
    }

    public void doPost(HttpRequestAdapter req, HttpServletResponseAdapter resp) {
        try {
            // This is set before any branch, so every page below, error pages included, goes out
            // as UTF-8 HTML.
            resp.setContentType("text/html;charset=utf-8");
            // A null user means an anonymous request, which is sent to the login page instead of
            // being rendered.
            final ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();

            if (currentUser == null) {
                Utils.redirectToLogin(req, resp, loginUriProvider);
                return;
            }

            // The license and not-authorised templates are rendered while this is still empty;
            // only the success path fills it.
            final Map<String, Object> context = new HashMap<>();

            if (!Utils.isLicenseValid(licenseManager)) {
                templateRenderer.render(LICENSE_ERROR_TEMPLATE, context, resp.getWriter());
                return;
            }

            // Membership in either the edit groups or the view groups is enough to compare; a user
            // in neither gets the not-authorised page.
            Boolean userIsInEditGroups = userHasCondition.isInEditGroups(AuthenticatedUserThreadLocal.getUsername());
            Boolean userIsInViewGroups = userHasCondition.isInViewGroups(AuthenticatedUserThreadLocal.getUsername());

            if (!userIsInEditGroups && !userIsInViewGroups) {
                templateRenderer.render(NOT_AUTH_TEMPLATE, context, resp.getWriter());
                return;
            }

            // The space key is read once and used for both the permission check and the compare
            // parameters, so both refer to the same space.
            final String spaceKey = req.getParameter(SPACE_KEY);
            boolean userCanViewSpace = permissionService.userCanViewSpace(spaceKey);

            if (!userCanViewSpace) {
                templateRenderer.render(NOT_AUTH_TEMPLATE, context, resp.getWriter());
                return;
            }

            // The builder takes the operation id, the space key and every selectedBaselines value;
            // failures while building or comparing arrive as the exceptions caught below, each
            // with its own 400 message.
            final BaselineCompareParameterBuilder.BaselineCompareParameters parameters = new BaselineCompareParameterBuilder(
                    req.getParameter(OPERATION_ID),
                    spaceKey,
                    req.getParameterValues(SELECTED_BASELINES)).build();

            final CompareResult compareResult = baselineService.compareBaselines(parameters);

            context.put("compareResult", compareResult);
            // The formatter follows the current user's date preferences, and the three
            // document-type constants are passed in their string forms.
            context.put("df", dateService.getUserPreferencesDateFormatter());
            context.put("baseUrl", UrlUtils.getBaseUrl(req));
            context.put("page", BaselineDocumentTypeQuery.PAGE.toString());
            context.put("attachment", BaselineDocumentTypeQuery.ATTACHMENT.toString());
            context.put("anyDocument", BaselineDocumentTypeQuery.ANY_DOCUMENT.toString());
            // Two version-check booleans for the template, each computed from its own version
            // string.
            context.put("isCurrentVersionEqualOrHigherThan6_13_0", Utils.isCurrentVersionEqualOrHigherThan("6.13.0"));
            context.put("isCurrentVersionEqualOrHigherThan7_4_17", Utils.isCurrentVersionEqualOrHigherThan("7.4.17"));
            templateRenderer.render(COMPARE_TEMPLATE, context, resp.getWriter());
        } catch (SpaceKeyParameterIsRequiredException e) {
            LOG.debug("SpaceKeyParameterIsRequiredException", e);
            sendResponseToClient(resp, 400, "spaceKey parameter is required");
        } catch (SpaceNotFoundException e) {
            LOG.debug("SpaceNotFoundException", e);
            sendResponseToClient(resp, 400, "space not found");
        } catch (InvalidOperationIdException e) {
            LOG.debug("InvalidOperationIdException", e);
            sendResponseToClient(resp, 400, "invalid operationId");
        } catch (OperationIdAlreadyExistsException e) {
            LOG.debug("OperationIdAlreadyExistsException", e);
            sendResponseToClient(resp, 400, "operationId already exists");
        } catch (InvalidBaselineNamesToCompareException e) {
            LOG.debug("InvalidBaselineNamesToCompareException", e);
            sendResponseToClient(resp, 400, "invalid baselines");
        } catch (BaselineNotFoundException e) {
            LOG.debug("BaselineNotFoundException", e);
            sendResponseToClient(resp, 400, "baseline not found");
        }  catch (Exception e) {
            LOG.debug("Unexpected exception", e);
            sendResponseToClient(resp, 500, "an unexpected error has occurred");
        }
    }

    /**
     * Sets the status first, then renders the shared error page with the message through
     * TemplateUtil; an IOException here is only logged, and the client keeps whatever was already
     * written.
     */
    private void sendResponseToClient(HttpServletResponseAdapter resp, int httpStatus, String message) {
        try {
            resp.setStatus(httpStatus);
            TemplateUtil templateUtil = new TemplateUtil(templateRenderer);
            templateUtil.renderErrorPage(message, resp.getWriter());
        } catch (IOException e) {
            LOG.error("Could not send response to client.", e);
        }
    }
}
