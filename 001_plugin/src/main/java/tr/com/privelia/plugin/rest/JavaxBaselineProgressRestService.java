/*
 * Serves progress polling under /progressService on the javax API; the raw operation id string and
 * a JavaxResponseFactory go to a core created per instance, and the result is cast to a javax
 * Response.
 */
package tr.com.privelia.plugin.rest;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import tr.com.privelia.plugin.context.JavaxResponseFactory;
import tr.com.privelia.plugin.rest.core.BaselineProgressRestServiceCore;
import tr.com.privelia.plugin.rest.core.impl.BaselineProgressRestServiceCoreImpl;

@Path("/progressService")
public class JavaxBaselineProgressRestService implements BaselineProgressRestService<Void, Response> {

    /**
     * Both collaborators take no arguments, so they are built directly rather than injected.
     */
    private final BaselineProgressRestServiceCore core = new BaselineProgressRestServiceCoreImpl();
    private final JavaxResponseFactory responseFactory = new JavaxResponseFactory();

    @Override
    @GET
    @Path("/getProgress")
    public Response getProgress(@QueryParam("operationId") String operationIdAsString) {
        return (Response) core.getProgress(operationIdAsString, responseFactory);
    }

}
