/*
 * Exposes page-tree lookups under /pageService on the jakarta API: subpages of a page, the
 * baselines a page belongs to, top-level pages of a space, and rendering of the tree component. No
 * endpoint declares its own parameters; each wraps the whole servlet request in a
 * JakartaHttpRequestAdapter so the core reads what it needs from it. Responses come from the core
 * through the JakartaResponseFactory and are cast back to a jakarta Response.
 */
package tr.com.privelia.plugin.rest;

import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.templaterenderer.TemplateRenderer;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import javax.inject.Inject;

import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.context.JakartaHttpRequestAdapter;
import tr.com.privelia.plugin.context.JakartaResponseFactory;
import tr.com.privelia.plugin.date.BaselineDateService;
import tr.com.privelia.plugin.rest.core.PagesServiceCore;
import tr.com.privelia.plugin.rest.core.impl.PagesServiceCoreImpl;

@Path("/pageService")
public class JakartaPagesService implements PagesService<HttpServletRequest, Response> {

    private final PagesServiceCore core;
    private final JakartaResponseFactory responseFactory;

    /**
     * The eight injected services, including the template renderer used for rendering, are passed
     * unchanged to the core in its constructor order.
     */
    @Inject
    public JakartaPagesService(SpaceManager spaceManager,
                               PageManager pageManager,
                               TemplateRenderer templateRenderer,
                               PluginSettingsFactory pluginSettingsFactory,
                               BaselineDateService dateService,
                               BaselineService baselineService,
                               PermissionManager permissionManager,
                               UserAccessor userAccessor) {
        this.core = new PagesServiceCoreImpl(
                spaceManager, pageManager, templateRenderer, pluginSettingsFactory, dateService, baselineService, permissionManager, userAccessor
        );
        this.responseFactory = new JakartaResponseFactory();
    }

    /**
     * Query values are not bound here, so any missing or malformed parameter is handled inside the
     * core.
     */
    @GET
    @Path("/getsubpagesofpage")
    @Override
    public Response getSubpagesOfPage(@Context HttpServletRequest req) {
        return (Response) core.getSubpagesOfPage(new JakartaHttpRequestAdapter(req), responseFactory);
    }

    @GET
    @Path("/getBelongingBaselines")
    @Override
    public Response getBelongingBaselines(@Context HttpServletRequest req) {
        return (Response) core.getBelongingBaselines(new JakartaHttpRequestAdapter(req), responseFactory);
    }

    /**
     * The path stays all lower case, unlike getBelongingBaselines, so clients must call it exactly
     * as written.
     */
    @GET
    @Path("/gettoplevelpagesforspace")
    @Override
    public Response getTopLevelPagesForSpace(@Context HttpServletRequest req) {
        return (Response) core.getTopLevelPagesForSpace(new JakartaHttpRequestAdapter(req), responseFactory);
    }

    /**
     * Delegates rendering to the core, which holds the template renderer passed in at
     * construction.
     */
    @GET
    @Path("/renderTreeComponent")
    @Override
    public Response renderTreeComponent(@Context HttpServletRequest req) {
        return (Response) core.renderTreeComponent(new JakartaHttpRequestAdapter(req), responseFactory);
    }

}
