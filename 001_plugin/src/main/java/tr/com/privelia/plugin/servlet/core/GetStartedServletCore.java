package tr.com.privelia.plugin.servlet.core;

import com.atlassian.plugin.PluginAccessor;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.rest.context.HttpRequestAdapter;
import tr.com.privelia.plugin.servlet.context.HttpServletResponseAdapter;

/**
 * Redirects to the documentation page that matches the installed plugin version.
 */
public class GetStartedServletCore implements Serializable {

	private static final Logger log = LoggerFactory.getLogger(GetStartedServletCore.class);

	private static final long serialVersionUID = 2388994517393041957L;

	private final PluginAccessor pluginAccessor;

	public GetStartedServletCore(PluginAccessor pluginAccessor) {

		this.pluginAccessor = pluginAccessor;
	}

	public void doGet(HttpRequestAdapter req, HttpServletResponseAdapter resp) {
		try {
			// Only the major and minor numbers of the version are used, so 4.2.1 redirects to the
			// v4.2 page and 4.10.0 to the v4.10 page. A missing plugin or a failed redirect is only
			// logged.
			String version = pluginAccessor.getPlugin("tr.com.privelia.plugin.confluence-baseline-plugin").getPluginInformation().getVersion();
			resp.sendRedirect("https://documentation.example/baselines-for-confluence-data-center/v" + version.replaceFirst("^(\\d+\\.\\d+).*$", "$1"));
		} catch (Exception e) {
			log.error("Error during redirecting to get started page", e);
		}
	}
}
