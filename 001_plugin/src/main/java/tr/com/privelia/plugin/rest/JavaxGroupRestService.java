/*
 * Serves group search as a JAX-RS GET endpoint. It forwards the query text, page number and
 * already selected groups to a core that builds a JSON page of matching group names.
 */
package tr.com.privelia.plugin.rest;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import tr.com.privelia.plugin.context.JavaxResponseFactory;
import tr.com.privelia.plugin.rest.core.GroupRestServiceCore;
import tr.com.privelia.plugin.rest.core.impl.GroupRestServiceCoreImpl;

@Path("/groupService")
public class JavaxGroupRestService implements GroupRestService<Void, Response> {

	private final GroupRestServiceCore core;
	private final JavaxResponseFactory responseFactory;

	/**
	 * Nothing is injected because the core fetches group names itself through Utils.
	 */
	public JavaxGroupRestService() {
		this.core = new GroupRestServiceCoreImpl();
		this.responseFactory = new JavaxResponseFactory();
	}

	@GET
	@Path("/searchGroups")
	@Override
	public Response searchGroups(@QueryParam("query") String query, @QueryParam("page") int page,
			@QueryParam("selectedGroups") List<String> selectedGroups) {
		return (Response) core.searchGroups(query, page, selectedGroups, responseFactory);
	}
}
