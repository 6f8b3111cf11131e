/*
 * Javax counterpart of the Jakarta delegate that passes GET requests to a GetStartedServletCore;
 * the core is built from the PluginAccessor, and each call wraps the request and response in javax
 * adapters.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.plugin.PluginAccessor;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tr.com.privelia.plugin.context.JavaxHttpRequestAdapter;
import tr.com.privelia.plugin.context.JavaxHttpServletResponseAdapter;
import tr.com.privelia.plugin.servlet.core.GetStartedServletCore;

/**
 * Delegate servlet - logic delegated to GetStartedServletCore.
 */
public class JavaxGetStartedServlet extends HttpServlet {
    private final GetStartedServletCore core;

    public JavaxGetStartedServlet(PluginAccessor pluginAccessor) {
        this.core = new GetStartedServletCore(pluginAccessor);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        // Adapters are made per call, while the shared core is built from the plugin accessor
        // alone.
        core.doGet(new JavaxHttpRequestAdapter(req), new JavaxHttpServletResponseAdapter(resp));
    }
}
