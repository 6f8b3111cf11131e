/*
 * Builds javax JAX-RS responses behind the plugin's ResponseFactory interface. Each factory method
 * starts a fresh Response.ResponseBuilder with a preset status (200, 400 or a given code) and
 * wraps it in a private adapter; callers chain type, entity, header and status calls on that
 * adapter and finish with build, which returns the Response typed as Object so callers need not
 * depend on javax classes.
 */
package tr.com.privelia.plugin.context;

import javax.ws.rs.core.Response;

import tr.com.privelia.plugin.rest.context.HttpResponseAdapter;
import tr.com.privelia.plugin.rest.context.ResponseFactory;

/**
 * Javax implementation of ResponseFactory.
 */
public class JavaxResponseFactory implements ResponseFactory {
    
    @Override
    public HttpResponseAdapter ok() {
        return new JavaxResponseAdapter(Response.ok());
    }
    
    @Override
    public HttpResponseAdapter ok(Object entity) {
        return new JavaxResponseAdapter(Response.ok(entity));
    }
    
    @Override
    public HttpResponseAdapter badRequest() {
        return new JavaxResponseAdapter(Response.status(Response.Status.BAD_REQUEST));
    }
    
    @Override
    public HttpResponseAdapter badRequest(Object entity) {
        // Status 400 and the entity go on the builder before wrapping, so a later entity call on
        // the adapter replaces this entity.
        return new JavaxResponseAdapter(Response.status(Response.Status.BAD_REQUEST).entity(entity));
    }
    
    @Override
    public HttpResponseAdapter status(int status) {
        return new JavaxResponseAdapter(Response.status(status));
    }
    
    private static class JavaxResponseAdapter implements HttpResponseAdapter {
        /**
         * One builder per adapter; each setter changes it in place and returns this adapter, so a
         * call chain accumulates on a single response until build.
         */
        private final Response.ResponseBuilder builder;
        
        public JavaxResponseAdapter(Response.ResponseBuilder builder) {
            this.builder = builder;
        }
        
        @Override
        public HttpResponseAdapter type(String mediaType) {
            // Every branch, the fallback included, hands the given string to the builder
            // unchanged.
            if ("application/json".equals(mediaType)) {
                builder.type("application/json");
            } else if ("text/plain".equals(mediaType)) {
                builder.type("text/plain");
            } else if ("text/html".equals(mediaType)) {
                builder.type("text/html");
            } else {
                builder.type(mediaType);
            }
            return this;
        }
        
        @Override
        public HttpResponseAdapter entity(Object entity) {
            builder.entity(entity);
            return this;
        }
        
        @Override
        public HttpResponseAdapter header(String name, Object value) {
            builder.header(name, value);
            return this;
        }
        
        @Override
        public HttpResponseAdapter status(int status) {
            builder.status(status);
            return this;
        }
        
        @Override
        public Object build() {
            return builder.build();
        }
    }
}
