/*
 * Hands template rendering straight to the injected TemplateRenderer, adding no handling of its
 * own.
 */
package tr.com.privelia.plugin.extra.flyingpdf.html;

import com.atlassian.templaterenderer.TemplateRenderer;

import java.io.Writer;
import java.util.Map;

public class ExportHtmlServiceImpl implements ExportHtmlService {

    private TemplateRenderer templateRenderer;

    public ExportHtmlServiceImpl(TemplateRenderer templateRenderer) {
        this.templateRenderer = templateRenderer;
    }

    @Override
    public void renderTemplateWithoutSwallowingErrors(String template, Map<String, Object> context, Writer output) throws Exception {
        // Any exception from the renderer reaches the caller unchanged, as the method name
        // promises.
        templateRenderer.render(template, context, output);
    }

}
