/*
 * Exposes a javax servlet response through the plugin's HttpServletResponseAdapter interface by
 * forwarding each call to the wrapped response. getWriter and sendRedirect turn any exception into
 * an unchecked RuntimeException, while both sendError forms let IOException reach the caller, so
 * failure handling differs by method.
 */
package tr.com.privelia.plugin.context;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

import tr.com.privelia.plugin.servlet.context.HttpServletResponseAdapter;

/**
 * Javax implementation of {@link HttpServletResponseAdapter}.
 * Wraps javax.servlet.http.HttpServletResponse.
 */
public class JavaxHttpServletResponseAdapter implements HttpServletResponseAdapter {
    /**
     * The wrapped container response; every method delegates here, and the adapter keeps no state
     * of its own.
     */
    private final HttpServletResponse response;
    
    public JavaxHttpServletResponseAdapter(HttpServletResponse response) {
        this.response = response;
    }
    
    @Override
    public Writer getWriter() {
        // Catching Exception rather than only IOException means a runtime exception from the
        // container, such as IllegalStateException, is also wrapped, with the original kept as the
        // cause.
        try {
            return response.getWriter();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public void sendRedirect(String location) {
        try {
            response.sendRedirect(location);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public void setStatus(int statusCode) {
        response.setStatus(statusCode);
    }
    
    @Override
    public void setContentType(String type) {
        response.setContentType(type);
    }

    @Override
    public void sendError(int statusCode) throws IOException {
        response.sendError(statusCode);
    }
    
    @Override
    public void sendError(int statusCode, String message) throws IOException {
        response.sendError(statusCode, message);
    }
}
