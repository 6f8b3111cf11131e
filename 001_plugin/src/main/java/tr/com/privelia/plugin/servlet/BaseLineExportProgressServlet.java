/*
 * Serves the HTML progress page for a baseline PDF export, identified by the exportId query
 * parameter. doGet sends anonymous users to the login page, with a return URL that keeps that
 * parameter. For other users it fills a template context from the static
 * BaselinePdfExportProcessTracker and renders baselineExportProgress.vm. A missing or malformed id
 * makes fillContext set processExists to false instead of failing, and any other exception ends in
 * a 500.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.context.JavaxHttpRequestAdapter;
import tr.com.privelia.plugin.export.BaselinePdfExportProcessTracker;
import tr.com.privelia.plugin.utils.UrlUtils;

public class BaseLineExportProgressServlet extends HttpServlet {

    private static final long serialVersionUID = -5545255337053993993L;

    private static final Logger LOG = LoggerFactory.getLogger(BaseLineExportProgressServlet.class);

    private static final String EXPORT_PROGRESS_TEMPLATE = "/templates/baselineExportProgress.vm";

    private final TemplateRenderer templateRenderer;

    private final LoginUriProvider loginUriProvider;

    public BaseLineExportProgressServlet(TemplateRenderer templateRenderer, LoginUriProvider loginUriProvider) {
        this.templateRenderer = templateRenderer;
        this.loginUriProvider = loginUriProvider;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try {
            // The check runs before any content type or body is written, so the redirect can still
            // be sent.
            if (AuthenticatedUserThreadLocal.get() == null) {
                redirectToLogin(req, resp);
                return;
            }

            resp.setContentType("text/html;charset=utf-8");
            Map<String, Object> context = Maps.newHashMap();

            // The id may be null; fillContext handles that case through its catch.
            String exportIdAsString = req.getParameter("exportId");
            fillContext(context, exportIdAsString, req);

            templateRenderer.render(EXPORT_PROGRESS_TEMPLATE, context, resp.getWriter());
        } catch (Exception e) {
            LOG.error("Error while rendering baseline export progress page.", e);
            try {
                resp.sendError(500);
            } catch (Exception e2) {
                LOG.error(e2.getMessage(), e2);
            }
        }
    }

    private void fillContext(Map<String, Object> context, String exportIdAsString, HttpServletRequest request) {
        try {
            // UUID.fromString throws for a null or malformed id, and the catch below turns that
            // into processExists false; for example, exportId=abc renders the page with no
            // process.
            UUID exportId = UUID.fromString(exportIdAsString);
            context.put("processExists", BaselinePdfExportProcessTracker.exists(exportId));
            // Entries are added one at a time, so if a later tracker call throws, the keys already
            // added stay in the context and the catch only overwrites processExists.
            context.put("exportId", exportIdAsString);
            context.put("baseUrl", UrlUtils.getBaseUrl(new JavaxHttpRequestAdapter(request)));
            context.put("baselineName", BaselinePdfExportProcessTracker.getBaselineName(exportId));
            context.put("spaceName", BaselinePdfExportProcessTracker.getSpaceName(exportId));
        } catch (Exception e) {
            LOG.warn("Error while getting export process info.", e);
            context.put("processExists", false);
        }
    }

    /**
     * The return URL is getRequestURL with the query string, so the export id is kept after login.
     */
    private void redirectToLogin(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // getQueryString returns null when the URL has no query, so the empty string keeps the
        // return URL from ending in "?null"; for example, ?exportId=x is kept and is there again
        // after login.
        String query = req.getQueryString() == null ? "" : "?" + req.getQueryString();
        // toASCIIString percent-encodes any non-ASCII characters in the login URI before it is
        // used as the redirect target.
        resp.sendRedirect(loginUriProvider.getLoginUri(URI.create(req.getRequestURL() + query)).toASCIIString());
    }
}
