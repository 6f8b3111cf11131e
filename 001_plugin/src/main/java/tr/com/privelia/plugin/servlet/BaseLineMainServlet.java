/*
 * Renders the main HTML page that lists one space's baselines. doGet checks, in order, for a
 * signed-in user, a valid license, an existing space the user can view, and membership in the edit
 * or view groups, and it renders a not-authorized or license template and stops at the first
 * failure. On success it sorts the space's baseline summaries with BaselineComparator, copies the
 * compare selections and permission flags into a template context, and renders baselineMain.vm.
 * Membership in the delete groups does not decide access to the page; it only sets the canDelete
 * flag.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.confluence.api.model.accessmode.AccessMode;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.BaselineComparator;
import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.context.JavaxHttpRequestAdapter;
import tr.com.privelia.plugin.dto.BaselineSummary;
import tr.com.privelia.plugin.services.PermissionService;
import tr.com.privelia.plugin.utils.UrlUtils;
import tr.com.privelia.plugin.utils.UserHasCondition;
import tr.com.privelia.plugin.utils.Utils;

public class BaseLineMainServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(BaseLineMainServlet.class);

    private static final String BASELINE_MAIN_TEMPLATE = "/templates/baselineMain.vm";

    private static final String NOT_AUTH_TEMPLATE = "/templates/baselineNotAuth.vm";

    private static final String LICENSE_ERROR_TEMPLATE = "/templates/baselineInvalidLicense.vm";

    private final AccessModeService accessModeService;

    private final TemplateRenderer templateRenderer;

    private final SpaceManager spaceManager;

    private final UserHasCondition userHasCondition;

    private final UserManager userManager;

    private final PluginLicenseManager licenseManager;

    private final BaselineService baselineService;

    private final PermissionService permissionService;

    public BaseLineMainServlet(AccessModeService accessModeService,
                               TemplateRenderer templateRenderer,
                               SpaceManager spaceManager,
                               BaselineService baselineService,
                               PermissionService permissionService,
                               PluginSettingsFactory pluginSettingsFactory,
                               UserAccessor userAccessor,
                               UserManager userManager,
                               PluginLicenseManager licenseManager) {
        this.accessModeService = accessModeService;
        this.templateRenderer = templateRenderer;
        this.spaceManager = spaceManager;
        this.baselineService = baselineService;
        this.permissionService = permissionService;
        this.userManager = userManager;
        this.userHasCondition = new UserHasCondition(pluginSettingsFactory, userAccessor);
        this.licenseManager = licenseManager;
    }

    /**
     * Failed checks render the not-authorized or license template instead of sending an HTTP error
     * status. Any exception is logged and answers 500.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        try {
            resp.setContentType("text/html;charset=utf-8");
            Map<String, Object> context = Maps.newHashMap();
            // A plain action instance that the template receives as "helper"; it is created on
            // every request, even when an early check returns.
            ConfluenceActionSupport action = new ConfluenceActionSupport();
            if (null == AuthenticatedUserThreadLocal.get()) {
                templateRenderer.render(NOT_AUTH_TEMPLATE, context, resp.getWriter());
                return;
            }

            if (!Utils.isLicenseValid(licenseManager)) {
                templateRenderer.render(LICENSE_ERROR_TEMPLATE, context, resp.getWriter());
                return;
            }

            // The parameter here is named space-key, while the delete and viewer servlets read
            // space.
            String spaceKey = req.getParameter("space-key");
            Space space = spaceManager.getSpace(spaceKey);
            boolean userCanViewSpace = permissionService.userCanViewSpace(space);
            // A missing key, an unknown space and no view right all give the same not-authorized
            // page, so the page does not show which check failed.
            if (spaceKey == null || space == null || !userCanViewSpace) {
                templateRenderer.render(NOT_AUTH_TEMPLATE, context, resp.getWriter());
                return;
            }

            // All three lookups use the current username. Edit or view membership is enough to
            // open the page, while delete membership only feeds canDelete further down.
            Boolean userIsInEditGroups = userHasCondition.isInEditGroups(AuthenticatedUserThreadLocal.getUsername());

            Boolean userIsInViewGroups = userHasCondition.isInViewGroups(AuthenticatedUserThreadLocal.getUsername());

            Boolean userIsInDeleteGroups = userHasCondition.isInDeleteGroups(AuthenticatedUserThreadLocal.getUsername());

            // The user is refused only when in neither group, so a user in the edit groups alone
            // still sees the page.
            if (!userIsInEditGroups && !userIsInViewGroups) {
                templateRenderer.render(NOT_AUTH_TEMPLATE, resp.getWriter());
                return;
            }

            // The TreeSet orders the summaries with BaselineComparator and keeps only one of any
            // two summaries that the comparator ranks as equal.
            Set<BaselineSummary> baselines = new TreeSet<>(new BaselineComparator());
            baselines.addAll(this.baselineService.getBaselineSummaries(space));
            // parseBoolean is true only for "true" in any letter case, and a missing or other
            // value gives false, in which case baseline1 and baseline2 are ignored.
            boolean compare = Boolean.parseBoolean(req.getParameter("compare"));
            if (compare) {
                String baseline1 = req.getParameter("baseline1");
                // Each selected baseline goes into the context only when it is present, so the
                // template may get one, both or neither.
                if (baseline1 != null) {
                    context.put("baseline1", baseline1);
                }
                String baseline2 = req.getParameter("baseline2");
                if (baseline2 != null) {
                    context.put("baseline2", baseline2);
                }
            }
            // The page still renders in read-only mode; only this flag records that mode.
            context.put("readOnly", AccessMode.READ_ONLY == this.accessModeService.getAccessMode());
            context.put("compare", compare);
            context.put("baselines", baselines);
            // This is the raw baseline parameter and may be null.
            context.put("selectedBaselineName", req.getParameter("baseline"));
            context.put("spaceKey", spaceKey);
            context.put("baseUrl", UrlUtils.getBaseUrl(new JavaxHttpRequestAdapter(req)));
            // Whether the user is a system admin is looked up through UserManager for the remote
            // user, apart from the group checks above.
            context.put("isSysAdmin", this.userManager.isSystemAdmin(this.userManager.getRemoteUserKey()));
            context.put("helper", action);
            // canCreate and canDelete are put in as the strings "true" or "false", not as Boolean
            // values.
            context.put("canCreate", userIsInEditGroups.toString());
            context.put("canDelete", userIsInDeleteGroups.toString());
            templateRenderer.render(BASELINE_MAIN_TEMPLATE, context, resp.getWriter());
        } catch (Exception e) {
            // If sendError itself fails, for example after the response has been committed, that
            // second error is only logged.
            LOG.error("Error while opening main baseline page.", e);
            try {
                resp.sendError(500);
            } catch (Exception e2) {
                LOG.error(e2.getMessage(), e2);
            }
        }
    }
}
