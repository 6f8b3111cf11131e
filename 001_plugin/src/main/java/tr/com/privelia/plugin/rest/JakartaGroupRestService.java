/*
 * Serves paged group search under /groupService/searchGroups on the jakarta API by forwarding the
 * query parameters and the response factory to a core created per instance.
 */
package tr.com.privelia.plugin.rest;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.List;

import tr.com.privelia.plugin.context.JakartaResponseFactory;
import tr.com.privelia.plugin.rest.core.GroupRestServiceCore;
import tr.com.privelia.plugin.rest.core.impl.GroupRestServiceCoreImpl;

@Path("/groupService")
public class JakartaGroupRestService implements GroupRestService<Void, Response> {

    private final GroupRestServiceCore core = new GroupRestServiceCoreImpl();
    private final JakartaResponseFactory responseFactory = new JakartaResponseFactory();

    /**
     * A missing page arrives as 0, since it is a primitive int, and repeated selectedGroups
     * parameters are gathered into one list, which is empty when none are sent.
     */
    @GET
    @Path("/searchGroups")
    @Override
    public Response searchGroups(@QueryParam("query") String query,
                                 @QueryParam("page") int page,
                                 @QueryParam("selectedGroups") List<String> selectedGroups) {
        return (Response) core.searchGroups(query, page, selectedGroups, responseFactory);
    }

}
