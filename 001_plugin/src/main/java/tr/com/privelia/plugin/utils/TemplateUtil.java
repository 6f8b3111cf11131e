/*
 * Renders the shared error page template into a writer the caller supplies, passing the message as
 * its only parameter.
 */
package tr.com.privelia.plugin.utils;

import com.atlassian.templaterenderer.TemplateRenderer;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class TemplateUtil {

	private static final String COMMON_ERROR_TEMPLATE = "/templates/commonErrorPage.vm";

	private final TemplateRenderer templateRenderer;

	public TemplateUtil(TemplateRenderer templateRenderer) {
		this.templateRenderer = templateRenderer;
	}


	/**
	 * The message goes in under the key errorMessage, and an IOException from rendering reaches
	 * the caller.
	 */
	public void renderErrorPage(String message, Writer writer) throws IOException {
		Map<String, Object> templateParams = new HashMap<>();
		templateParams.put("errorMessage", message);
		templateRenderer.render(COMMON_ERROR_TEMPLATE, templateParams, writer);
	}
}
