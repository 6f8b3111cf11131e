/*
 * Provides four JAX-RS GET endpoints for page trees and baseline membership. Each wraps the raw
 * servlet request in a JavaxHttpRequestAdapter and delegates to one core built from the injected
 * Confluence services. The core reads its parameters from that adapter rather than from bound
 * arguments, so it never sees javax servlet types.
 */
package tr.com.privelia.plugin.rest;

import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.templaterenderer.TemplateRenderer;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.context.JavaxHttpRequestAdapter;
import tr.com.privelia.plugin.context.JavaxResponseFactory;
import tr.com.privelia.plugin.date.BaselineDateService;
import tr.com.privelia.plugin.rest.core.PagesServiceCore;
import tr.com.privelia.plugin.rest.core.impl.PagesServiceCoreImpl;

@Path("/pageService")
public class JavaxPagesService implements PagesService<HttpServletRequest, Response> {

	private final PagesServiceCore core;
	private final JavaxResponseFactory responseFactory;

	/**
	 * The eight services are passed straight to PagesServiceCoreImpl in the order its constructor
	 * declares, so any change to that constructor must be mirrored here.
	 */
	@Inject
	public JavaxPagesService(SpaceManager spaceManager, PageManager pageManager,
			TemplateRenderer templateRenderer, PluginSettingsFactory pluginSettingsFactory,
			BaselineDateService dateService, BaselineService baselineService,
			PermissionManager permissionManager, UserAccessor userAccessor) {
		// The core is created once and shared by all four endpoints, together with the single
		// response factory.
		this.core = new PagesServiceCoreImpl(spaceManager, pageManager, templateRenderer, pluginSettingsFactory, dateService, baselineService, permissionManager, userAccessor);
		this.responseFactory = new JavaxResponseFactory();
	}

	@GET
	@Path("/getsubpagesofpage")
	@Override
	public Response getSubpagesOfPage(@Context final HttpServletRequest req) {
		return (Response) core.getSubpagesOfPage(new JavaxHttpRequestAdapter(req), responseFactory);
	}

	@GET
	@Path("/getBelongingBaselines")
	@Override
	public Response getBelongingBaselines(@Context final HttpServletRequest req) {
		// Like the other endpoints, this one binds no parameters of its own; the core decides
		// which request values it needs.
		return (Response) core.getBelongingBaselines(new JavaxHttpRequestAdapter(req), responseFactory);
	}

	@GET
	@Path("/gettoplevelpagesforspace")
	@Override
	public Response getTopLevelPagesForSpace(@Context final HttpServletRequest req) {
		return (Response) core.getTopLevelPagesForSpace(new JavaxHttpRequestAdapter(req), responseFactory);
	}

	@GET
	@Path("/renderTreeComponent")
	@Override
	public Response renderTreeComponent(@Context final HttpServletRequest req) {
		// Rendering is delegated as well; the resulting markup comes back inside the response the
		// core builds.
		return (Response) core.renderTreeComponent(new JavaxHttpRequestAdapter(req), responseFactory);
	}
}
