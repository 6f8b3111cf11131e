/*
 * Fluent response builder: type, entity, header and status return the adapter for chaining, and
 * build yields the framework's response.
 */
package tr.com.privelia.plugin.rest.context;

public interface HttpResponseAdapter {
    HttpResponseAdapter type(String mediaType);
    HttpResponseAdapter entity(Object entity);
    HttpResponseAdapter header(String name, Object value);
    HttpResponseAdapter status(int status);
    Object build();
}
