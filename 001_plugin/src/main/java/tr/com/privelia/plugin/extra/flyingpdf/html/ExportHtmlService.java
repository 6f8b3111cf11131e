/*
 * Renders a named template with a context map into a writer, propagating errors.
 */
package tr.com.privelia.plugin.extra.flyingpdf.html;

import java.io.Writer;
import java.util.Map;

public interface ExportHtmlService {

    void renderTemplateWithoutSwallowingErrors(String template, Map<String, Object> context, Writer output) throws Exception;

}
