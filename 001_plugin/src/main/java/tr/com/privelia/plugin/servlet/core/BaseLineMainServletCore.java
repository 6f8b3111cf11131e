/*
 * Renders the main baselines page of a space. The page shows the space's baselines, an optional
 * compare selection, and flags such as readOnly, isSysAdmin, canCreate and canDelete. Checks run
 * in order: login, license, an existing viewable space from spaceKey, then membership in the edit
 * or view groups. Each failed check renders the not-authorised or license page instead. Baselines
 * are gathered into a TreeSet ordered by BaselineComparator, and any exception is logged and
 * answered with a 500.
 */
package tr.com.privelia.plugin.servlet.core;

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

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.BaselineComparator;
import tr.com.privelia.plugin.VersionSpecificPermissionService;
import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.dto.BaselineSummary;
import tr.com.privelia.plugin.rest.context.HttpRequestAdapter;
import tr.com.privelia.plugin.servlet.context.HttpServletResponseAdapter;
import tr.com.privelia.plugin.utils.UrlUtils;
import tr.com.privelia.plugin.utils.UserHasCondition;
import tr.com.privelia.plugin.utils.Utils;

public class BaseLineMainServletCore implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(BaseLineMainServletCore.class);

    private static final String BASELINE_MAIN_TEMPLATE = "/templates/baselineMain.vm";
    private static final String NOT_AUTH_TEMPLATE = "/templates/baselineNotAuth.vm";
    private static final String LICENSE_ERROR_TEMPLATE = "/templates/baselineInvalidLicense.vm";

    private final TemplateRenderer templateRenderer;
    private final SpaceManager spaceManager;
    private final UserHasCondition userHasCondition;
    private final UserManager userManager;
    private final PluginLicenseManager licenseManager;
    private final BaselineService baselineService;
    private final VersionSpecificPermissionService permissionService;
    private final AccessModeService accessModeService;

    public BaseLineMainServletCore(TemplateRenderer templateRenderer, SpaceManager spaceManager
            , BaselineService baselineService, VersionSpecificPermissionService permissionService
            , PluginSettingsFactory pluginSettingsFactory, UserManager userManager, PluginLicenseManager licenseManager
            , AccessModeService accessModeService, UserAccessor userAccessor) {
        this.templateRenderer = templateRenderer;
        this.spaceManager = spaceManager;
        this.baselineService = baselineService;
        this.permissionService = permissionService;
        this.userManager = userManager;
        this.userHasCondition = new UserHasCondition(pluginSettingsFactory, userAccessor);
        this.licenseManager = licenseManager;
        this.accessModeService = accessModeService;
    }

    public void doGet(HttpRequestAdapter req, HttpServletResponseAdapter resp) {
        final String spaceKey;

        try {
            resp.setContentType("text/html;charset=utf-8");
            final Map<String, Object> context = new HashMap<>();
            // This action object goes into the context as helper for the template; nothing else
            // here uses it.
            final ConfluenceActionSupport action = new ConfluenceActionSupport();

            if (null == AuthenticatedUserThreadLocal.get()) {
                templateRenderer.render(NOT_AUTH_TEMPLATE, context, resp.getWriter());
                return;
            }

            if (!Utils.isLicenseValid(licenseManager)) {
                templateRenderer.render(LICENSE_ERROR_TEMPLATE, context, resp.getWriter());
                return;
            }

            spaceKey = req.getParameter("spaceKey");
            // The space and the view permission are both fetched before the combined test below. A
            // null key, an unknown space or a denied view all lead to the same not-authorised
            // page.
            final Space space = this.spaceManager.getSpace(spaceKey);
            final boolean userCanViewSpace = this.permissionService.userCanViewSpace(space);

            if ((spaceKey == null) || (space == null) || !(userCanViewSpace)) {
                templateRenderer.render(NOT_AUTH_TEMPLATE, context, resp.getWriter());
                return;
            }

            final Boolean userIsInEditGroups = this.userHasCondition.isInEditGroups(AuthenticatedUserThreadLocal.getUsername());
            final Boolean userIsInViewGroups = this.userHasCondition.isInViewGroups(AuthenticatedUserThreadLocal.getUsername());
            final Boolean userIsInDeleteGroups = this.userHasCondition.isInDeleteGroups(AuthenticatedUserThreadLocal.getUsername());

            // Edit-only or view-only members pass this test, but membership in the delete groups
            // alone does not open the page.
            if (!userIsInEditGroups && !userIsInViewGroups) {
                templateRenderer.render(NOT_AUTH_TEMPLATE, resp.getWriter());
                return;
            }

            // The TreeSet sorts the summaries with BaselineComparator and keeps only one of any
            // two summaries the comparator ranks as equal.
            final Set<BaselineSummary> baselines = new TreeSet<>(new BaselineComparator());
            baselines.addAll(this.baselineService.getBaselineSummaries(space));
            // parseBoolean is true only for "true" in any case, so a missing or other value means
            // no comparison. In that case baseline1 and baseline2 are ignored; when comparing, an
            // absent one is simply left out of the context.
            final boolean compare = Boolean.parseBoolean(req.getParameter("compare"));
            if (compare) {
                final String baseline1 = req.getParameter("baseline1");
                if (baseline1 != null) {
                    context.put("baseline1", baseline1);
                }
                final String baseline2 = req.getParameter("baseline2");
                if (baseline2 != null) {
                    context.put("baseline2", baseline2);
                }
            }
            // Read-only mode does not block this page; it is only passed to the template as a
            // flag.
            context.put("readOnly", AccessMode.READ_ONLY == accessModeService.getAccessMode());
            context.put("compare", compare);
            context.put("baselines", baselines);
            // selectedBaselineName is null when the request has no baseline parameter.
            context.put("selectedBaselineName", req.getParameter("baseline"));
            context.put("spaceKey", spaceKey);
            context.put("baseUrl", UrlUtils.getBaseUrl(req));
            context.put("isSysAdmin", userManager.isSystemAdmin(userManager.getRemoteUserKey()));
            context.put("helper", action);
            // canCreate and canDelete are passed as the strings "true" or "false", not as
            // booleans.
            context.put("canCreate", userIsInEditGroups.toString());
            context.put("canDelete", userIsInDeleteGroups.toString());

            templateRenderer.render(BASELINE_MAIN_TEMPLATE, context, resp.getWriter());

        } catch (Exception e) {
            LOG.error("Error while opening main baseline page.", e);
            try {
                resp.sendError(500);
            } catch (Exception e2) {
                LOG.error(e2.getMessage(), e2);
            }
        }
    }
}
