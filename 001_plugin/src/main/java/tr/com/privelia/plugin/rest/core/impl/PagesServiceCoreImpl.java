/*
 * Serves REST requests for browsing a space's page tree and for listing the baselines that contain
 * a page. Each public method reads its parameters through HttpRequestAdapter and resolves the page
 * or space. It then checks VIEW permission for the thread's authenticated user through the
 * version-specific permission manager, and builds its response with the supplied ResponseFactory.
 * The page-list endpoints filter pages down to those the user may view and serialize them with
 * createJsonStringFromPageList, while the baseline and tree endpoints render templates into a
 * StringWriter. Every success response is sent as text/plain, whether it holds JSON or HTML.
 */
package tr.com.privelia.plugin.rest.core.impl;

import com.atlassian.confluence.core.VersionHistorySummary;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.templaterenderer.RenderingException;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.PageInBaselineComparator;
import tr.com.privelia.plugin.VersionSpecificPermissionManager;
import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.date.BaselineDateService;
import tr.com.privelia.plugin.dto.Baseline;
import tr.com.privelia.plugin.dto.BaselineDocumentTypeQuery;
import tr.com.privelia.plugin.dto.BaselinePage;
import tr.com.privelia.plugin.extra.flyingpdf.manager.PermissionManagerFactory;
import tr.com.privelia.plugin.rest.PageInBaseline;
import tr.com.privelia.plugin.rest.context.HttpRequestAdapter;
import tr.com.privelia.plugin.rest.context.ResponseFactory;
import tr.com.privelia.plugin.rest.core.PagesServiceCore;
import tr.com.privelia.plugin.utils.UrlUtils;
import tr.com.privelia.plugin.utils.UserHasCondition;
import tr.com.privelia.plugin.utils.Utils;

public class PagesServiceCoreImpl implements PagesServiceCore {

    private final PageManager pageManager;
    private final SpaceManager spaceManager;
    private final TemplateRenderer templateRenderer;
    private final UserHasCondition userHasCondition;
    private final BaselineDateService dateService;
    private final BaselineService baselineService;
    /**
     * Built from the injected Confluence PermissionManager by PermissionManagerFactory rather than
     * injected itself; every hasPermission and getPermittedEntities call in this class goes
     * through it.
     */
    private final VersionSpecificPermissionManager permissionManager;

    private static final Logger logger = LoggerFactory.getLogger(PagesServiceCoreImpl.class);

    public PagesServiceCoreImpl(SpaceManager spaceManager,
                                PageManager pageManager,
                                TemplateRenderer templateRenderer,
                                PluginSettingsFactory pluginSettingsFactory,
                                BaselineDateService dateService,
                                BaselineService baselineService,
                                PermissionManager permissionManager,
                                UserAccessor userAccessor) {
        this.spaceManager = spaceManager;
        this.pageManager = pageManager;
        this.templateRenderer = templateRenderer;
        this.dateService = dateService;
        this.baselineService = baselineService;
        this.permissionManager = PermissionManagerFactory.getPermissionManager(permissionManager);
        // Answers the view, edit and export group-membership checks; it is constructed here from
        // plugin settings and the user accessor, not injected.
        this.userHasCondition = new UserHasCondition(pluginSettingsFactory, userAccessor);
    }

    /**
     * Returns JSON for the direct children of the page named by pageId that the user may view. A
     * pageId that convertPageId rejects with NumberFormatException gives 400 "Invalid pageId.". A
     * missing page and a page the user cannot view both give the same 400 message, so the response
     * does not tell the two cases apart.
     */
    @Override
    public Object getSubpagesOfPage(HttpRequestAdapter req, ResponseFactory responseFactory) {
        String pageIdParam = req.getParameter("pageId");
        long pageId;
        try {
            pageId = Utils.convertPageId(pageIdParam);
        } catch (NumberFormatException e) {
            logger.error("Error while parsing pageId. pageId: " + pageIdParam, e);
            return responseFactory.badRequest("Invalid pageId.").build();
        }
        Page page = pageManager.getPage(pageId);
        ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
        if (page != null && permissionManager.hasPermission(currentUser, Permission.VIEW, page)) {
            List<Page> immediateChildren = page.getChildren();
            // Only immediate children are listed; the hasChildren flag in each JSON object tells
            // the caller whether that child has children of its own.
            List<Page> permittedPages = permissionManager.getPermittedEntities(currentUser, Permission.VIEW, immediateChildren);
            return responseFactory.ok(createJsonStringFromPageList(permittedPages)).type("text/plain").build();
        }
        return responseFactory.badRequest("You do not have permission to view this page or it does not exist.").build();
    }

    /**
     * Renders the HTML of the show-baselines dialog for one page. Any exception inside the try
     * block is logged and swallowed, and the method still answers 200 with whatever the writer
     * holds, which is an empty string if no template was rendered.
     */
    @Override
    public Object getBelongingBaselines(HttpRequestAdapter req, ResponseFactory responseFactory) {
        StringWriter htmlResultWriter = new StringWriter();
        Map<String, Object> context = new HashMap<>();
        try {
            // The stripped string id, not the parsed number, is what generateBaselineSet matches
            // against baseline pages.
            String pageId = Utils.removePagePrefix(req.getParameter("pageId"));
            Page currentPage = pageManager.getPage(Utils.convertPageId(pageId));
            ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
            boolean canUserViewPage = permissionManager.hasPermission(currentUser, Permission.VIEW, currentPage);
            Boolean userIsInViewGroups = userHasCondition.isInViewGroups(AuthenticatedUserThreadLocal.getUsername());
            Boolean userIsInEditGroups = userHasCondition.isInEditGroups(AuthenticatedUserThreadLocal.getUsername());

            //Checking whether the current user can view the page or not
            if (!canUserViewPage || (!userIsInViewGroups && !userIsInEditGroups)) {
                templateRenderer.render("/templates/component/showBaselinesDialogNoAuth.vm", context, htmlResultWriter);
                return responseFactory.ok(htmlResultWriter.toString()).type("text/plain").build();
            }

            // current user can view
            String spaceKey = req.getParameter("currentSpaceKey");
            Space space = spaceManager.getSpace(spaceKey);
            // Export-group membership does not gate the dialog; it only becomes the canExport flag
            // for the template.
            Boolean userIsInExportGroups = userHasCondition.isInExportGroups(AuthenticatedUserThreadLocal.getUsername());


            // Each key put here becomes a variable name visible to the showBaselinesDialog
            // template.
            context.put("latestPageVersion", currentPage.getVersion());
            context.put("spaceKey", spaceKey);
            context.put("baselineSet", generateBaselineSet(space, pageId));
            context.put("dateFormatter", dateService.getUserPreferencesDateFormatter());
            context.put("baseUrl", UrlUtils.getBaseUrl(req));
            context.put("canExport", userIsInExportGroups);
            // Date(0) is the epoch instant, exposed to the template as zeroDate.
            context.put("zeroDate", new Date(0));

            templateRenderer.render("/templates/component/showBaselinesDialog.vm", context, htmlResultWriter);
        } catch (Exception e) {
            logger.error("Error while rendering show baselines dialog.", e);
        }
        return responseFactory.ok(htmlResultWriter.toString()).type("text/plain").build();
    }

    /**
     * Same flow as getSubpagesOfPage, but rooted at a space. spaceId is parsed with
     * Long.parseLong, so a missing parameter (null) or text such as "abc" gives 400 "Invalid
     * spaceId.". Otherwise the space's top-level pages are filtered to those the user may view and
     * returned as JSON.
     */
    @Override
    public Object getTopLevelPagesForSpace(HttpRequestAdapter req, ResponseFactory responseFactory) {
        String spaceIdParam = req.getParameter("spaceId");
        long spaceId;
        try {
            spaceId = Long.parseLong(spaceIdParam);
        } catch (NumberFormatException e) {
            logger.error("Error while parsing spaceId. spaceId: " + spaceIdParam, e);
            return responseFactory.badRequest("Invalid spaceId.").build();
        }
        Space space = spaceManager.getSpace(spaceId);
        ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
        if (space != null && permissionManager.hasPermission(currentUser, Permission.VIEW, space)) {
            List<Page> topLevelPages = pageManager.getTopLevelPages(space);
            List<Page> permittedPages = permissionManager.getPermittedEntities(currentUser, Permission.VIEW, topLevelPages);
            return responseFactory.ok(createJsonStringFromPageList(permittedPages)).type("text/plain").build();
        }
        return responseFactory.badRequest("You do not have permission to view this space or it does not exist.").build();
    }

    /**
     * Renders the tree-view component for the space named by spaceKey, which is a key, unlike the
     * numeric spaceId above. An unknown or non-viewable space gets 400. A rendering failure is
     * only logged, and the 200 response still goes out with whatever was written, possibly an
     * empty string.
     */
    @Override
    public Object renderTreeComponent(HttpRequestAdapter req, ResponseFactory responseFactory) {
        StringWriter htmlResultWriter = new StringWriter();
        Map<String, Object> context = new HashMap<>();
        String spaceKey = req.getParameter("spaceKey");
        Space space = spaceManager.getSpace(spaceKey);
        ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
        if (space != null && permissionManager.hasPermission(currentUser, Permission.VIEW, space)) {
            context.put("space", space);
            try {
                templateRenderer.render("/templates/component/treeViewComponent.vm", context, htmlResultWriter);
            } catch (RenderingException | IOException e) {

                logger.error("Error while rendering space tree.", e);
            }
            return responseFactory.ok(htmlResultWriter.toString()).type("text/plain").build();
        }
        return responseFactory.badRequest("You do not have permission to view this space or it does not exist.").build();
    }

    /**
     * Returns a set ordered by PageInBaselineComparator. Baselines that
     * cannot be loaded are skipped, and baselines without the page are left out. With no matches
     * the set is empty. Entries the comparator ranks equal are kept only once.
     */
    private SortedSet<PageInBaseline> generateBaselineSet(Space space, String pageId) {
        logger.debug("Getting baselines for page: spaceKey: {} {}, pageId: {}",
            space.getKey(), space.getName(), pageId);
        // Each baseline name is loaded in turn with a PAGE document query, so the work grows with
        // the number of baselines in the space.
        Iterable<String> baselineNames = baselineService.getBaselineNames(space);
        SortedSet<PageInBaseline> baselineSet = new TreeSet<>(new PageInBaselineComparator());
        for (String baselineName : baselineNames) {
            Baseline baseline = baselineService.getBaseline(space, baselineName, BaselineDocumentTypeQuery.PAGE);
            if (baseline == null) {
                logger.warn("baseline {} could not be found/parsed in space {}. Skipping this baseline.",
                    baselineName, space.getKey());
                continue;
            }
            // For example, with baselines A, B and C in which only B and C hold the page, the
            // returned set has two entries in comparator order.
            BaselinePage page = baseline.getPageById(pageId);
            if (page != null) {
                logger.debug("baseline {} contains page {}. Including baseline.", baselineName, pageId);
                PageInBaseline pageInBaseline = new PageInBaseline(baseline, page);
                baselineSet.add(pageInBaseline);
            } else {
                logger.debug("baseline {} does not contain page {}. Excluding baseline.", baselineName, pageId);
            }
        }
        return baselineSet;
    }

    /**
     * Serializes pages into a JSON array string with one object per page, holding id, title,
     * hasChildren and versions. Objects follow the order of the input list, and an empty list
     * gives "[]".
     */
    private String createJsonStringFromPageList(List<Page> pages) {
        JsonArray pagesJsonArray = new JsonArray();
        for (Page page : pages) {
            JsonObject pageJsonObject = new JsonObject();
            // The id is the page id with a "bsl_" prefix, so page 12345 is sent as "bsl_12345"
            // rather than as the bare number.
            pageJsonObject.addProperty("id", "bsl_" + page.getIdAsString());
            pageJsonObject.addProperty("title", page.getDisplayTitle());
            pageJsonObject.addProperty("hasChildren", page.hasChildren());
            JsonArray versionsJsonArray = new JsonArray();
            // Version numbers from the page's history are sorted highest first, so a history of 1,
            // 2, 3 becomes [3,2,1]. This costs one history lookup per page.
            pageManager.getVersionHistorySummaries(page).stream()
                    .map(VersionHistorySummary::getVersion)
                    .sorted(Collections.reverseOrder())
                    .map(JsonPrimitive::new)
                    .forEach(versionsJsonArray::add);
            pageJsonObject.add("versions", versionsJsonArray);
            pagesJsonArray.add(pageJsonObject);
        }
        return pagesJsonArray.toString();
    }
}
