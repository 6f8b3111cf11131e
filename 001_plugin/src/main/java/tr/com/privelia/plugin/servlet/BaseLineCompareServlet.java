/*
 * Handles POST requests that render an HTML page comparing baselines of one Confluence space.
 * doPost runs its gates in a fixed order: login, plugin license, membership in the edit or view
 * groups, then view permission on the requested space. Each failed gate renders a refusal page and
 * returns at once. Past the gates, it builds comparison parameters from the request, asks
 * BaselineService for a CompareResult and renders it together with date, URL and version values.
 * Named domain exceptions are answered with a 400 error page through sendResponseToClient, and any
 * other exception with a 500.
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
import tr.com.privelia.plugin.context.JavaxHttpRequestAdapter;
import tr.com.privelia.plugin.context.JavaxHttpServletResponseAdapter;
import tr.com.privelia.plugin.date.BaselineDateService;
import tr.com.privelia.plugin.dto.BaselineDocumentTypeQuery;
import tr.com.privelia.plugin.dto.CompareResult;
import tr.com.privelia.plugin.exception.BaselineNotFoundException;
import tr.com.privelia.plugin.exception.InvalidBaselineNamesToCompareException;
import tr.com.privelia.plugin.exception.InvalidOperationIdException;
import tr.com.privelia.plugin.exception.OperationIdAlreadyExistsException;
import tr.com.privelia.plugin.exception.SpaceKeyParameterIsRequiredException;
import tr.com.privelia.plugin.exception.SpaceNotFoundException;
import tr.com.privelia.plugin.services.PermissionService;
import tr.com.privelia.plugin.utils.TemplateUtil;
import tr.com.privelia.plugin.utils.UrlUtils;
import tr.com.privelia.plugin.utils.UserHasCondition;
import tr.com.privelia.plugin.utils.Utils;

public class BaseLineCompareServlet extends HttpServlet{

    private static final long serialVersionUID = 400647569503228949L;
	private static final Logger LOG = LoggerFactory.getLogger(BaseLineCompareServlet.class);

    /** The space key. */
    private static final String SPACE_KEY = "space";
    /** The selected baselines. */
    private static final String SELECTED_BASELINES = "selectedBaselines";
    /** The operation id parameter. */
    private static final String OPERATION_ID = "operationId";
    /** The not auth template. */
    private static final String NOT_AUTH_TEMPLATE = "/templates/baselineNotAuth.vm";
    /** The license error template. */
    private static final String LICENSE_ERROR_TEMPLATE = "/templates/baselineInvalidLicense.vm";
    /** The compare template. */
    private static final String COMPARE_TEMPLATE = "/templates/baselineCompare.vm";


    /** The template renderer. */
    private final TemplateRenderer templateRenderer;
	/** The login uri provider. */
	private final LoginUriProvider loginUriProvider;
	/** The license manager. */
	private final PluginLicenseManager licenseManager;
    /** The date service. */
    private final BaselineDateService dateService;
    /** The user has condition. */
    private final UserHasCondition userHasCondition;
    /** The baseline service. */
    private final BaselineService baselineService;
    /** The permission service. */
    private final PermissionService permissionService;


    /**
     * Instantiates a new base line compare servlet.
     *
     * @param templateRenderer the template renderer
     * @param loginUriProvider the login uri provider
     * @param licenseManager the license manager
     * @param dateService the date service
     * @param baselineService the baseline service
     * @param permissionService the permission service
     * @param userAccessor the user accessor
     * @param pluginSettingsFactory the plugin settings factory
     */
    public BaseLineCompareServlet(TemplateRenderer templateRenderer, LoginUriProvider loginUriProvider,
                                  PluginLicenseManager licenseManager, BaselineDateService dateService,
                                  BaselineService baselineService,
                                  PermissionService permissionService, UserAccessor userAccessor,
                                  PluginSettingsFactory pluginSettingsFactory) {
        this.templateRenderer = templateRenderer;
        this.loginUriProvider = loginUriProvider;
        this.licenseManager = licenseManager;
        this.dateService = dateService;
        // UserHasCondition is built here from the settings factory and user accessor instead of
        // being injected, so the group checks in doPost depend on those two services.
        this.userHasCondition = new UserHasCondition(pluginSettingsFactory, userAccessor);
        this.baselineService = baselineService;
        this.permissionService = permissionService;
    }

    /** The doPost method is responsible for rendering the baseline comparison page. */
    @RequireSecurityToken(value = true)
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
        try {
            // The content type is set before any branch, so refusal pages and error pages are also
            // sent as UTF-8 HTML.
            resp.setContentType("text/html;charset=utf-8");
            ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();

            // Anonymous requests are redirected to login before the license check, so users who
            // are not logged in never see the license error page.
            if (currentUser == null) {
                Utils.redirectToLogin(new JavaxHttpRequestAdapter(req), new JavaxHttpServletResponseAdapter(resp), loginUriProvider);
                return;
            }

            // One map serves as the context for whichever template ends the request; the license
            // and refusal templates receive it empty.
            Map<String, Object> context = Maps.newHashMap();

            if (!Utils.isLicenseValid(licenseManager)) {
                templateRenderer.render(LICENSE_ERROR_TEMPLATE, context, resp.getWriter());
                return;
            }

            // Both results are unboxed in the test below, so a null from either check would throw
            // there and end in the 500 branch.
            Boolean userIsInEditGroups = userHasCondition.isInEditGroups(AuthenticatedUserThreadLocal.getUsername());
            Boolean userIsInViewGroups = userHasCondition.isInViewGroups(AuthenticatedUserThreadLocal.getUsername());

            // Membership in either group is enough; only users in neither group get the
            // not-authorised page.
            if (!userIsInEditGroups && !userIsInViewGroups) {
                templateRenderer.render(NOT_AUTH_TEMPLATE, context, resp.getWriter());
                return;
            }

            // For an unknown space key, userCanViewSpace returns false, so such a request gets the
            // not-authorised page here, before building or comparing could raise
            // SpaceNotFoundException.
            String spaceKey = req.getParameter(SPACE_KEY);
            boolean userCanViewSpace = permissionService.userCanViewSpace(spaceKey);
	        if (!userCanViewSpace) {
		        templateRenderer.render(NOT_AUTH_TEMPLATE, context, resp.getWriter());
		        return;
	        }

            // Raw request values go to the builder unchanged; getParameterValues returns null when
            // no selectedBaselines are sent. Any checking is left to the builder or the compare
            // call, and their exceptions are mapped in the catch blocks below.
            BaselineCompareParameterBuilder.BaselineCompareParameters parameters = new BaselineCompareParameterBuilder(req.getParameter(OPERATION_ID),spaceKey, 
            		req.getParameterValues(SELECTED_BASELINES)).build();

            CompareResult compareResult = baselineService.compareBaselines(parameters);

            // Besides the result, the template receives the user's date formatter, the base URL
            // and the three document-type names as strings.
            context.put("compareResult", compareResult);
            context.put("df", dateService.getUserPreferencesDateFormatter());
            context.put("baseUrl", UrlUtils.getBaseUrl(new JavaxHttpRequestAdapter(req)));
            context.put("page", BaselineDocumentTypeQuery.PAGE.toString());
            context.put("attachment", BaselineDocumentTypeQuery.ATTACHMENT.toString());
            context.put("anyDocument", BaselineDocumentTypeQuery.ANY_DOCUMENT.toString());

            // Two booleans from Utils.isCurrentVersionEqualOrHigherThan, each called with a fixed
            // version string, are handed to the template under keys that match those strings.
            context.put("isCurrentVersionEqualOrHigherThan6_13_0", Utils.isCurrentVersionEqualOrHigherThan("6.13.0"));
            context.put("isCurrentVersionEqualOrHigherThan7_4_17", Utils.isCurrentVersionEqualOrHigherThan("7.4.17"));

            templateRenderer.render(COMPARE_TEMPLATE, context, resp.getWriter());

        } catch (SpaceKeyParameterIsRequiredException e) {
            LOG.debug("SpaceKeyParameterIsRequiredException", e);
            sendResponseToClient(resp, 400, "space-key parameter is required");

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
        
        } catch (Exception e) {
            LOG.debug("Unexpected exception", e);
            sendResponseToClient(resp, 500, "an unexpected error has occurred");
        }
    }

    
    /**
     * Send response to client.
     *
     * @param resp the response
     * @param httpStatus the http status to return client
     * @param message the message to return client
     */
    private void sendResponseToClient(HttpServletResponse resp, int httpStatus, String message) {
        // The status is set before the body is written. A new TemplateUtil wraps the shared
        // renderer on every call.
        try {
            resp.setStatus(httpStatus);
            TemplateUtil templateUtil = new TemplateUtil(templateRenderer);
            templateUtil.renderErrorPage(message, resp.getWriter());
        } catch (IOException e) {
            // A writing failure is only logged and not rethrown, so the client may receive the
            // status without the error page body.
            LOG.error("Could not send response to client.", e);
        }
    }
}
