/*
 * Serves GET requests under javax.servlet by wrapping them in javax adapters and delegating to a
 * BaseLineExportProgressServletCore built from just a template renderer and a login URI provider.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.templaterenderer.TemplateRenderer;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tr.com.privelia.plugin.context.JavaxHttpRequestAdapter;
import tr.com.privelia.plugin.context.JavaxHttpServletResponseAdapter;
import tr.com.privelia.plugin.servlet.core.BaseLineExportProgressServletCore;

/**
 * Delegate servlet - logic delegated to BaseLineExportProgressServletCore.
 */
public class JavaxBaseLineExportProgressServlet extends HttpServlet {

    private final BaseLineExportProgressServletCore core;

    public JavaxBaseLineExportProgressServlet(TemplateRenderer templateRenderer,
                                               LoginUriProvider loginUriProvider) {
        // No licence, settings or permission services are passed here, unlike most delegates in
        // this package.
        this.core = new BaseLineExportProgressServletCore(templateRenderer, loginUriProvider);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        // This handler declares ServletException and IOException, so if the call throws them they
        // propagate to the container rather than being caught here.
        core.doGet(new JavaxHttpRequestAdapter(req), new JavaxHttpServletResponseAdapter(resp));
    }
}
