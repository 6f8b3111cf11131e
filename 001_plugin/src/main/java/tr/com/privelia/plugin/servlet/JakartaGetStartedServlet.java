/*
 * Passes jakarta.servlet GET requests to a GetStartedServletCore built once from the
 * PluginAccessor, wrapping request and response in new Jakarta adapters for each call; other HTTP
 * methods fall to HttpServlet defaults.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.plugin.PluginAccessor;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import tr.com.privelia.plugin.context.JakartaHttpRequestAdapter;
import tr.com.privelia.plugin.context.JakartaHttpServletResponseAdapter;
import tr.com.privelia.plugin.servlet.core.GetStartedServletCore;

/**
 * Jakarta servlet delegate.
 *
 * Delegates rendering to shared {@link GetStartedServletCore}.
 */
public class JakartaGetStartedServlet extends HttpServlet {

    private final GetStartedServletCore core;

    public JakartaGetStartedServlet(PluginAccessor pluginAccessor) {
        this.core = new GetStartedServletCore(pluginAccessor);
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        // The core is shared across requests, while the adapters live only for this call.
        core.doGet(new JakartaHttpRequestAdapter(req), new JakartaHttpServletResponseAdapter(resp));
    }
}
