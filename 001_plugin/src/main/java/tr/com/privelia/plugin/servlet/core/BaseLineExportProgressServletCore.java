/*
 * Renders an HTML progress page for a PDF export identified by the exportId parameter. Anonymous
 * users are redirected to the login page with a return URL that keeps that id. For a logged-in
 * user, fillContext reads whether the process exists, the baseline name and the space name from
 * the static BaselinePdfExportProcessTracker. An id that cannot be parsed leaves only
 * processExists=false in the context. Any other failure is logged and answered with a 500.
 */
package tr.com.privelia.plugin.servlet.core;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.templaterenderer.TemplateRenderer;

import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.export.BaselinePdfExportProcessTracker;
import tr.com.privelia.plugin.rest.context.HttpRequestAdapter;
import tr.com.privelia.plugin.servlet.context.HttpServletResponseAdapter;
import tr.com.privelia.plugin.utils.UrlUtils;

public class BaseLineExportProgressServletCore implements Serializable {

    private static final long serialVersionUID = -5545255337053993993L;

    private final static Logger LOG = LoggerFactory.getLogger(BaseLineExportProgressServletCore.class);
    private static final String EXPORT_PROGRESS_TEMPLATE = "/templates/baselineExportProgress.vm";

    private final TemplateRenderer templateRenderer;
    private final LoginUriProvider loginUriProvider;

    public BaseLineExportProgressServletCore(TemplateRenderer templateRenderer, LoginUriProvider loginUriProvider) {
        this.templateRenderer = templateRenderer;
        this.loginUriProvider = loginUriProvider;
    }

    /**
     * The redirect branch returns before a content type is set, because a redirect sends no page.
     */
    public void doGet(HttpRequestAdapter req, HttpServletResponseAdapter resp) throws IOException {
        try {
            if (AuthenticatedUserThreadLocal.get() == null) {
                redirectToLogin(req, resp);
                return;
            }
            resp.setContentType("text/html;charset=utf-8");

            final Map<String, Object> context = new HashMap<>();
            final String exportIdAsString = req.getParameter("exportId");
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

    /**
     * UUID.fromString throws on null or malformed text such as "abc", and the catch turns that
     * into processExists=false; in that case exportId and baseUrl are not set. The name lookups
     * still run when the process does not exist.
     */
    private void fillContext(Map<String, Object> context, String exportIdAsString, HttpRequestAdapter request) {
        try {
            final UUID exportId = UUID.fromString(exportIdAsString);
            context.put("processExists", BaselinePdfExportProcessTracker.exists(exportId));
            // The raw parameter string is stored for the template, not the parsed UUID.
            context.put("exportId", exportIdAsString);
            context.put("baseUrl", UrlUtils.getBaseUrl(request));
            context.put("baselineName", BaselinePdfExportProcessTracker.getBaselineName(exportId));
            context.put("spaceName", BaselinePdfExportProcessTracker.getSpaceName(exportId));
        } catch (Exception e) {
            LOG.warn("Error while getting export process info.", e);
            context.put("processExists", false);
        }
    }

    private void redirectToLogin(HttpRequestAdapter req, HttpServletResponseAdapter resp) throws IOException {
        // The export id is carried back, so the page shows the same export after login.
        final String exportId = req.getParameter("exportId");
        // A missing id adds no query. Otherwise the value is URL-encoded as UTF-8, so a space
        // becomes + and & becomes %26.
        final String query = exportId == null ? "" : "?exportId=" + URLEncoder.encode(exportId, StandardCharsets.UTF_8);
        // getRequestURL carries no query string, so exportId is the only parameter preserved. The
        // combined URI is passed to the login provider, and the resulting login URI is sent in
        // ASCII form.
        resp.sendRedirect(loginUriProvider.getLoginUri(URI.create(req.getRequestURL() + query)).toASCIIString());
    }
}
