package tr.com.privelia.plugin.servlet;

import com.atlassian.plugin.PluginAccessor;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Redirects to the documentation page for the installed plugin version.
 */
public class GetStartedServlet extends HttpServlet {

    private static final Logger log = LoggerFactory.getLogger(GetStartedServlet.class);
    private static final long serialVersionUID = 2388994517393041957L;
    private final PluginAccessor pluginAccessor;

    public GetStartedServlet(PluginAccessor pluginAccessor) {
        this.pluginAccessor = pluginAccessor;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        try {
            // Keeps the major and minor numbers of the version, e.g. "3.2.1" becomes "3.2" and
            // "3.10.0" becomes "3.10". A plugin that cannot be found throws, and the exception is
            // logged with no redirect sent.
            String version = pluginAccessor.getPlugin("tr.com.privelia.plugin.confluence-baseline-plugin").getPluginInformation().getVersion();
            resp.sendRedirect("https://docs.vendor.example/confluence/display/MD/Baselines+for+Confluence+v" + version.replaceFirst("^(\\d+\\.\\d+).*$", "$1"));
        }catch (Exception e){
            log.error("Error during redirecting to get started page", e);
        }
    }
}
