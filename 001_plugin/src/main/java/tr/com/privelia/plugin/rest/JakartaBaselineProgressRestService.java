/*
 * Serves progress polling under /progressService on the jakarta API; the operation id is forwarded
 * as an unparsed string together with the response factory, and the cast result is returned.
 */
package tr.com.privelia.plugin.rest;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import tr.com.privelia.plugin.context.JakartaResponseFactory;
import tr.com.privelia.plugin.rest.core.BaselineProgressRestServiceCore;
import tr.com.privelia.plugin.rest.core.impl.BaselineProgressRestServiceCoreImpl;

@Path("/progressService")
public class JakartaBaselineProgressRestService implements BaselineProgressRestService<Void, Response> {

    /**
     * The core and factory are created directly per resource instance, without injection, as
     * neither takes constructor arguments.
     */
    private final BaselineProgressRestServiceCore core = new BaselineProgressRestServiceCoreImpl();
    private final JakartaResponseFactory responseFactory = new JakartaResponseFactory();
    
    @GET
    @Path("/getProgress")
    @Override
    public Response getProgress(@QueryParam("operationId") String operationIdAsString) {
        return (Response) core.getProgress(operationIdAsString, responseFactory);
    }

}
