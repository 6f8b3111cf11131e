/*
 * Lets code that only knows HttpRequestAdapter read a jakarta.servlet request. Each method
 * forwards to the same-named method of the wrapped request and returns its result unchanged, so
 * nulls, exceptions and live objects such as the parameter map come straight from the servlet
 * container. The session is exposed only as an attribute lookup function, which is all that
 * HttpSessionAdapter offers. JavaxHttpRequestAdapter holds the same forwarding for javax.servlet
 * requests.
 */
package tr.com.privelia.plugin.context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import tr.com.privelia.plugin.rest.context.HttpRequestAdapter;
import tr.com.privelia.plugin.rest.context.HttpSessionAdapter;

/**
 * Jakarta implementation of {@link HttpRequestAdapter}.
 * Wraps jakarta.servlet.http.HttpServletRequest.
 */
public class JakartaHttpRequestAdapter implements HttpRequestAdapter {
    /**
     * The wrapped request is the only state, so one adapter serves exactly one request.
     */
    private final HttpServletRequest request;

    public JakartaHttpRequestAdapter(HttpServletRequest request) {
        this.request = request;
    }

    @Override
    public String getParameter(String name) {
        return request.getParameter(name);
    }

    @Override
    public String[] getParameterValues(String name) {
        return request.getParameterValues(name);
    }

    @Override
    public Enumeration<String> getParameterNames() {
        return request.getParameterNames();
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        return request.getParameterMap();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return request.getInputStream();
    }

    @Override
    public String getContextPath() {
        return request.getContextPath();
    }

    @Override
    public String getScheme() {
        return request.getScheme();
    }

    @Override
    public String getServerName() {
        return request.getServerName();
    }

    @Override
    public int getServerPort() {
        return request.getServerPort();
    }

    @Override
    public String getHeader(String name) {
        return request.getHeader(name);
    }

    @Override
    public String getRequestURI() {
        return request.getRequestURI();
    }

    @Override
    public StringBuffer getRequestURL() {
        // The servlet API builds a new StringBuffer for this call, so a caller may append to it
        // without touching the request.
        return request.getRequestURL();
    }

    /**
     * The session is created if the request has none, as HttpServletRequest.getSession() does.
     */
    @Override
    public HttpSessionAdapter getSession() {
        // The method reference binds this particular session object, so later lookups through the
        // returned adapter read this session and not any session that the request gets afterwards.
        final HttpSession session = request.getSession();
        return session::getAttribute;
    }
}
