/*
 * Renders, on POST, the HTML view of one baseline of a space, either as a paged list of its
 * contents or as search results within it. After the same checks as the main page (user, license,
 * space and edit-or-view groups), doPost loads the baseline filtered by the requested document
 * type and asks BaselineService which page ids the current user may see. That permitted set limits
 * what is shown: the pager's page, the search results, the page and attachment counts, and the
 * canUserViewAllPages flag. The rest of the context carries export permissions, date formatting,
 * document-type names and version flags for baselineView.vm.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.xwork.RequireSecurityToken;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.context.JavaxHttpRequestAdapter;
import tr.com.privelia.plugin.date.BaselineDateService;
import tr.com.privelia.plugin.dto.Baseline;
import tr.com.privelia.plugin.dto.BaselineDocument;
import tr.com.privelia.plugin.dto.BaselineDocumentTypeQuery;
import tr.com.privelia.plugin.pager.BaselinePager;
import tr.com.privelia.plugin.services.PermissionService;
import tr.com.privelia.plugin.utils.UrlUtils;
import tr.com.privelia.plugin.utils.UserHasCondition;
import tr.com.privelia.plugin.utils.Utils;

public class BaseLineViewerServlet extends HttpServlet {

    private static final long serialVersionUID = 5055974830124710359L;

    private static final Logger LOG = LoggerFactory.getLogger(BaseLineViewerServlet.class);

    private static final String BASELINE_VIEWER_TEMPLATE = "/templates/baselineView.vm";

    private static final String NOT_AUTH_TEMPLATE = "/templates/baselineNotAuth.vm";

    private static final String LICENSE_ERROR_TEMPLATE = "/templates/baselineInvalidLicense.vm";

    private final TemplateRenderer templateRenderer;

    private final SpaceManager spaceManager;

    private final UserAccessor userAccessor;

    private final UserHasCondition userHasCondition;

    private final PluginLicenseManager licenseManager;

    private final BaselineDateService dateService;
    private final BaselineService baselineService;
    private final PermissionService permissionService;

    public BaseLineViewerServlet(TemplateRenderer templateRenderer,
                                 SpaceManager spaceManager,
                                 UserAccessor userAccessor,
                                 PluginSettingsFactory pluginSettingsFactory,
                                 PluginLicenseManager licenseManager,
                                 BaselineDateService dateService,
                                 BaselineService baselineService,
                                 PermissionService permissionService) {
        this.templateRenderer = templateRenderer;
        this.spaceManager = spaceManager;
        this.userAccessor = userAccessor;
        this.userHasCondition = new UserHasCondition(pluginSettingsFactory, userAccessor);
        this.licenseManager = licenseManager;
        this.dateService = dateService;
        this.baselineService = baselineService;
        this.permissionService = permissionService;
    }

    @Override
    @RequireSecurityToken(true)
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
        try {
            resp.setContentType("text/html;charset=utf-8");
            Map<String, Object> context = Maps.newHashMap();
            // The user is read once here and used again for the permitted-page lookup further
            // down.
            ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();

            if (currentUser == null) {
                templateRenderer.render(NOT_AUTH_TEMPLATE, context, resp.getWriter());
                return;
            }

            if (!Utils.isLicenseValid(licenseManager)) {
                templateRenderer.render(LICENSE_ERROR_TEMPLATE, context, resp.getWriter());
                return;
            }

            String spaceKey = req.getParameter("space");
            // getSession() creates a session if there is none. The "error" attribute is read but
            // not removed here, so it reaches the template on every render while it stays in the
            // session.
            HttpSession session = req.getSession();
            String error = (String) session.getAttribute("error");
            if(error != null){
                context.put("error", error);
            }

            Space space = spaceManager.getSpace(spaceKey);
            boolean userCanViewSpace = permissionService.userCanViewSpace(space);
            if (spaceKey == null || space == null || !userCanViewSpace) {
                templateRenderer.render(NOT_AUTH_TEMPLATE, context, resp.getWriter());
                return;
            } else {
                Boolean userIsInEditGroups = userHasCondition.isInEditGroups(AuthenticatedUserThreadLocal.getUsername());
                Boolean userIsInViewGroups = userHasCondition.isInViewGroups(AuthenticatedUserThreadLocal.getUsername());
                if (!userIsInEditGroups && !userIsInViewGroups) {
                    LOG.debug("Not authorized.");
                    templateRenderer.render(NOT_AUTH_TEMPLATE, resp.getWriter());
                } else {
                    String baselineName = req.getParameter("baseline");
                    String searchQuery = req.getParameter("searchQuery");
                    String documentTypeQuery = req.getParameter("documentTypeQuery");
                    // getByValue maps the raw documentTypeQuery text, which may be null, to a
                    // BaselineDocumentTypeQuery; the pager and the search below repeat the same
                    // conversion.
                    Baseline baseline = this.baselineService.getBaseline(space, baselineName, BaselineDocumentTypeQuery.getByValue(documentTypeQuery));
                    // Every list and count built below is limited to these ids.
                    Set<String> permittedPageIds = this.baselineService.getPermittedPageIds(currentUser, baseline);
                        // A blank query (null, empty or only whitespace) shows the paged view, and
                        // any other text runs a search.
                        if (StringUtils.isBlank(searchQuery)) {
                            context.put("showSearchResults", false);
                            BaselinePager baselinePager = new BaselinePager(baseline, BaselineDocumentTypeQuery.getByValue(documentTypeQuery));
                            int pageNumber;
                            // parseInt also throws NumberFormatException for a null parameter, so
                            // a missing pageNumber falls back to 1 as well.
                            try {
                                pageNumber = Integer.parseInt(req.getParameter("pageNumber"));
                            } catch (NumberFormatException e) {
                                LOG.error("pageNumber is not valid. pageNumber will be 1.", e);
                                pageNumber = 1;
                            }
                            context.put("baselineViewPage", baselinePager.getViewPage(pageNumber, permittedPageIds));
                        } else {
                            context.put("showSearchResults", true);
                            List<BaselineDocument> searchResults =
                                baselineService.searchInBaseline(baseline, searchQuery, BaselineDocumentTypeQuery.getByValue(documentTypeQuery), permittedPageIds);
                            int searchSize = searchResults.size();
                            // When more than MAX_SEARCH_RESULTS documents come back, moreDocuments
                            // is set and only the last entry is removed, so the list shrinks by
                            // exactly one; for example, MAX+1 results become MAX.
                            if (searchSize > BaselineService.MAX_SEARCH_RESULTS) {
                                context.put("moreDocuments", true);
                                searchResults.remove(searchSize - 1);
                            } else {
                                context.put("moreDocuments", false);
                            }
                            // The count is taken after the removal above, so it matches the list
                            // given to the template.
                            context.put("foundDocumentCount", searchResults.size());
                            context.put("searchResults", searchResults);
                            // Each backslash is doubled, so a query a\b reaches the template as
                            // a\\b.
                            context.put("searchQuery", searchQuery.replace("\\", "\\\\"));
                        }
                    // Only the sizes are compared; for example, a baseline of 10 pages with 8
                    // permitted gives false.
                    boolean canUserViewAllPages = baseline.getPages().size() == permittedPageIds.size();
                    context.put("canUserViewAllPages", canUserViewAllPages);
                    context.put("permittedPageIds", permittedPageIds);
                    context.put("pageCount", permittedPageIds.size());
                    // Only attachments of permitted pages are summed; for example, permitted pages
                    // with 2 and 3 attachments give 5, whatever the hidden pages hold.
                    context.put("attachmentCount", baseline.getPages().stream().filter(p -> permittedPageIds.contains(p.getId())).mapToInt(p -> p.getAttachments().size()).sum());
                    context.put("baseline", baseline);
                    context.put("space", space);
                    context.put("baseUrl", UrlUtils.getBaseUrl(new JavaxHttpRequestAdapter(req)));
                    // The creator is stored as a username and is resolved to a user object here.
                    context.put("creator", userAccessor.getUserByName(baseline.getCreator()));
                    context.put("df", dateService.getUserPreferencesDateFormatter());
                    // A baseline date equal to the epoch instant, new Date(0L), hides the date on
                    // the page.
                    context.put("showBaselineDate", !baseline.getBaselineDate().equals(new Date(0L)));
                    // A missing type falls back to the any-document value, so the template never
                    // gets null here.
                    context.put("documentTypeQuery", (documentTypeQuery == null) ? BaselineDocumentTypeQuery.ANY_DOCUMENT.toString() : documentTypeQuery);
                    // The three type names are passed as strings next to documentTypeQuery.
                    context.put("page", BaselineDocumentTypeQuery.PAGE.toString());
                    context.put("attachment", BaselineDocumentTypeQuery.ATTACHMENT.toString());
                    context.put("anyDocument", BaselineDocumentTypeQuery.ANY_DOCUMENT.toString());

                    // Space export permission and export group membership go in separately, as
                    // hasSpaceExportPermission and canExport, and neither one blocks the view.
                    Boolean userHasSpaceExportPermission = permissionService.userCanExportSpace(space);
                    context.put("hasSpaceExportPermission", userHasSpaceExportPermission);

                    Boolean userIsInExportGroups = userHasCondition.isInExportGroups(AuthenticatedUserThreadLocal.getUsername());
                    context.put("canExport", userIsInExportGroups);

                    // Two version flags for the template, from Utils comparisons against 6.13.0
                    // and 7.4.17.
                    context.put("isCurrentVersionEqualOrHigherThan6_13_0", Utils.isCurrentVersionEqualOrHigherThan("6.13.0"));
                    context.put("isCurrentVersionEqualOrHigherThan7_4_17", Utils.isCurrentVersionEqualOrHigherThan("7.4.17"));
                    templateRenderer.render(BASELINE_VIEWER_TEMPLATE, context, resp.getWriter());
                }
            }

        } catch (Exception e) {
            // Any failure, rendering included, is logged and a 500 is attempted; if sending that
            // also fails, the second error is only logged.
            LOG.error("Error while listing baselines.", e);
            try {
                resp.sendError(500);
            } catch (Exception e2) {
                LOG.error(e2.getMessage(), e2);
            }
        }
    }

}
