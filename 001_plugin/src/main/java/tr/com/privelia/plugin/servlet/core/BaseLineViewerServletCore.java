/*
 * Renders the HTML page that shows one baseline of a Confluence space, either as a paged document
 * list or as search results. doPost runs a fixed chain of gates: a signed-in user, a valid
 * license, an existing space the user may view, and membership in the edit or view groups. At the
 * first gate that fails it renders the not-authorized or license-error template and stops. Once
 * past all gates it loads the baseline through BaselineService, limits it to the pages the user
 * may see, fills one context map with baseline, space, permission and display values, and renders
 * the viewer template. Any exception ends in a 500 response.
 */
package tr.com.privelia.plugin.servlet.core;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.VersionSpecificPermissionService;
import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.date.BaselineDateService;
import tr.com.privelia.plugin.dto.Baseline;
import tr.com.privelia.plugin.dto.BaselineDocument;
import tr.com.privelia.plugin.dto.BaselineDocumentTypeQuery;
import tr.com.privelia.plugin.pager.BaselinePager;
import tr.com.privelia.plugin.rest.context.HttpRequestAdapter;
import tr.com.privelia.plugin.rest.context.HttpSessionAdapter;
import tr.com.privelia.plugin.servlet.context.HttpServletResponseAdapter;
import tr.com.privelia.plugin.utils.UrlUtils;
import tr.com.privelia.plugin.utils.UserHasCondition;
import tr.com.privelia.plugin.utils.Utils;

public class BaseLineViewerServletCore implements Serializable {

	private static final long serialVersionUID = 5055974830124710359L;

	private static final Logger LOG = LoggerFactory.getLogger(BaseLineViewerServletCore.class);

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
    private final VersionSpecificPermissionService permissionService;

	public BaseLineViewerServletCore(TemplateRenderer templateRenderer, SpaceManager spaceManager,
									 UserAccessor userAccessor, PluginSettingsFactory pluginSettingsFactory,
									 PluginLicenseManager licenseManager, BaselineDateService dateService,
									 BaselineService baselineService, VersionSpecificPermissionService permissionService) {
		this.templateRenderer = templateRenderer;
		this.spaceManager = spaceManager;
		this.userAccessor = userAccessor;
		// UserHasCondition is built here from the settings factory and user accessor, and
		// pluginSettingsFactory is not kept as a field.
		this.userHasCondition = new UserHasCondition(pluginSettingsFactory, userAccessor);
		this.licenseManager = licenseManager;
        this.dateService = dateService;
        this.baselineService = baselineService;
        this.permissionService = permissionService;
    }

	public void doPost(HttpRequestAdapter req, HttpServletResponseAdapter resp) {
        try {

            // The content type is set before any template writes, so every rendered template,
            // including the gate templates, goes out as UTF-8 HTML.
            resp.setContentType("text/html;charset=utf-8");

            // One map carries every template variable, so templates rendered at an early exit get
            // it empty or holding only the session error.
            Map<String, Object> context = new HashMap<>();

            // A null user means nobody is signed in, and this check runs before the license check,
            // so anonymous visitors see the not-authorized page rather than the license error.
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

            HttpSessionAdapter session = req.getSession();
            // When an "error" session attribute is present it is handed to the template under the
            // same key, and this code only reads it.
            String error = (String) session.getAttribute("error");
            if (error != null ) {
                context.put( "error", error );
            }

            Space space = spaceManager.getSpace(spaceKey);

			boolean userCanViewSpace = permissionService.userCanViewSpace(space);
            // A missing key, an unknown space and lacking view permission all produce the same
            // not-authorized page.
            if (spaceKey == null || space == null || !userCanViewSpace) {
            	templateRenderer.render(NOT_AUTH_TEMPLATE, context, resp.getWriter());
            	return;
            }

            Boolean userIsInEditGroups = userHasCondition.isInEditGroups(AuthenticatedUserThreadLocal.getUsername());
            Boolean userIsInViewGroups = userHasCondition.isInViewGroups(AuthenticatedUserThreadLocal.getUsername());

			// Membership in either the edit groups or the view groups is enough to see the
			// baseline.
			if (userIsInEditGroups || userIsInViewGroups) {

				String baselineName = req.getParameter("baseline");
                String searchQuery = req.getParameter("searchQuery");
                String documentTypeQuery = req.getParameter("documentTypeQuery");
                BaselineDocumentTypeQuery documentType = BaselineDocumentTypeQuery.getByValue(documentTypeQuery);

                Baseline baseline;
                Set<String> permittedPageIds;

                // A missing or blank searchQuery selects the paged list, and any non-blank text
                // switches to search mode.
                if (StringUtils.isBlank(searchQuery)) {

                    context.put("showSearchResults", false);
                    int pageNumber;
                    // A missing or non-numeric pageNumber falls back to 1, because parseInt throws
                    // NumberFormatException for both null and "abc". Other numbers, including 0
                    // and negatives, pass through unchanged.
                    try {
                        pageNumber = Integer.parseInt(req.getParameter("pageNumber"));
                    } catch (NumberFormatException e) {
                        LOG.error("pageNumber is not valid. pageNumber will be 1.", e);
                        pageNumber = 1;
                    }

                    // Paged mode loads only the documents for the requested page,
                    // DOCUMENT_PER_PAGE at a time, and the pager then builds the view page limited
                    // to the permitted IDs.
                    baseline = baselineService.getBaseline(space, baselineName, pageNumber, BaselinePager.DOCUMENT_PER_PAGE, documentType);
                    permittedPageIds = baselineService.getPermittedPageIds(currentUser, baseline);
                    BaselinePager baselinePager = new BaselinePager(baseline, documentType);
                    context.put("baselineViewPage", baselinePager.getViewPage(pageNumber, permittedPageIds));
                } else {

                    context.put("showSearchResults", true);
                    // Search mode loads the baseline without paging and searches only among the
                    // permitted page IDs.
                    baseline = baselineService.getBaseline(space, baselineName, documentType);
                    permittedPageIds = baselineService.getPermittedPageIds(currentUser, baseline);
                    List<BaselineDocument> searchResults = baselineService.searchInBaseline(baseline, searchQuery, documentType, permittedPageIds);

                    int searchSize = searchResults.size();
                    // A list longer than MAX_SEARCH_RESULTS sets moreDocuments and loses its final
                    // entry. For example, with a limit of 50 and 51 results, 50 are shown.
                    if (searchSize > BaselineService.MAX_SEARCH_RESULTS) {
                        context.put("moreDocuments", true);
                        searchResults.remove(searchSize - 1);
                    } else {
                        context.put("moreDocuments", false);
                    }

                    context.put("foundDocumentCount", searchResults.size());
                    context.put("searchResults", searchResults);
                    // Backslashes are doubled before rendering, so a\b reaches the template as
                    // a\\b.
                    context.put("searchQuery", searchQuery.replace("\\","\\\\"));
                }

				// True only when the permitted set has as many IDs as the baseline, meaning
				// nothing was filtered out for this user.
				boolean canUserViewAllPages = baseline.getPageIds().size() == permittedPageIds.size();
				context.put("canUserViewAllPages", canUserViewAllPages);
                context.put("pageCount", baseline.getTotalPageCount());
				context.put("attachmentCount", baseline.getTotalAttachmentCount());
                context.put("baseline", baseline);
                context.put("space", space);
				context.put("baseUrl", UrlUtils.getBaseUrl(req));
                // The baseline stores its creator as a name, which is resolved to a user object
                // for the template.
                context.put("creator" , userAccessor.getUserByName(baseline.getCreator()));
                context.put("df", dateService.getUserPreferencesDateFormatter());
				// A baseline date equal to the epoch, new Date(0), counts as unset, and the date
				// is then hidden.
				context.put("showBaselineDate", !baseline.getBaselineDate().equals(new Date(0)));
				// When the parameter is absent, ANY_DOCUMENT's string is used so the template
				// still has a selected type.
				context.put("documentTypeQuery", documentTypeQuery == null ? BaselineDocumentTypeQuery.ANY_DOCUMENT.toString() : documentTypeQuery);
				context.put("page", BaselineDocumentTypeQuery.PAGE.toString());
				context.put("attachment", BaselineDocumentTypeQuery.ATTACHMENT.toString());
				context.put("anyDocument", BaselineDocumentTypeQuery.ANY_DOCUMENT.toString());
				Boolean userHasSpaceExportPermission = permissionService.userCanExportSpace(space);
                context.put("hasSpaceExportPermission", userHasSpaceExportPermission);
                // Space export permission and export-group membership are passed as separate
                // flags, and this code does not combine them.
                Boolean userIsInExportGroups = userHasCondition.isInExportGroups(AuthenticatedUserThreadLocal.getUsername());
                context.put("canExport", userIsInExportGroups);
                context.put("isCurrentVersionEqualOrHigherThan6_13_0", Utils.isCurrentVersionEqualOrHigherThan("6.13.0"));
                context.put("isCurrentVersionEqualOrHigherThan7_4_17", Utils.isCurrentVersionEqualOrHigherThan("7.4.17"));
                templateRenderer.render(BASELINE_VIEWER_TEMPLATE, context, resp.getWriter());
            } else {
				LOG.debug("Not authorized.");
				// This render call gets no context map, so a session error is not passed to this
				// page.
				templateRenderer.render(NOT_AUTH_TEMPLATE, resp.getWriter());
			}

		} catch (Exception e) {
			LOG.error("Error while listing baselines.", e);
			// If sendError itself throws, that failure is only logged and the response is left as
			// it stands.
			try {
				resp.sendError(500);
			} catch (Exception e2) {
				LOG.error(e2.getMessage(), e2);
			}
		}
	}

}
