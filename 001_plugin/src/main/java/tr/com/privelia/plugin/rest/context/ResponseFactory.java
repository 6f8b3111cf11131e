/*
 * Entry points for response builders: 200 or 400 with an optional entity, or any explicit status
 * code.
 */
package tr.com.privelia.plugin.rest.context;

public interface ResponseFactory {
    HttpResponseAdapter ok();
    HttpResponseAdapter ok(Object entity);
    HttpResponseAdapter badRequest();
    HttpResponseAdapter badRequest(Object entity);
    HttpResponseAdapter status(int status);
}
