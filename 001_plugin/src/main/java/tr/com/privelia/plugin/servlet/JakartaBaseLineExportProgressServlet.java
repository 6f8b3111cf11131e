/*
 * Passes Jakarta servlet GET requests on to BaseLineExportProgressServletCore, which is built once
 * from only a template renderer and a login URI provider.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.templaterenderer.TemplateRenderer;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import tr.com.privelia.plugin.context.JakartaHttpRequestAdapter;
import tr.com.privelia.plugin.context.JakartaHttpServletResponseAdapter;
import tr.com.privelia.plugin.servlet.core.BaseLineExportProgressServletCore;

public class JakartaBaseLineExportProgressServlet extends HttpServlet {

    private final BaseLineExportProgressServletCore core;

    public JakartaBaseLineExportProgressServlet(TemplateRenderer templateRenderer,
                                                LoginUriProvider loginUriProvider) {
        this.core = new BaseLineExportProgressServletCore(templateRenderer, loginUriProvider);
    }

    /**
     * The checked exceptions declared here are those HttpServlet.doGet allows. POST is not
     * overridden and falls to the HttpServlet default.
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        core.doGet(new JakartaHttpRequestAdapter(request), new JakartaHttpServletResponseAdapter(response));
    }
}
