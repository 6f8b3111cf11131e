/*
 * Framework-neutral export operations: a PDF of one page version, a PDF or CSV of a whole
 * baseline, and a progress lookup for an export by its id.
 */
package tr.com.privelia.plugin.rest.core;

import java.util.UUID;

import tr.com.privelia.plugin.rest.context.HttpRequestAdapter;
import tr.com.privelia.plugin.rest.context.ResponseFactory;

public interface BaselineExportRestServiceCore {
    Object createPdf(Long pageId, int pageVersion, String spaceKey, HttpRequestAdapter request, ResponseFactory responseFactory);
    Object createPdfForBaseline(String baselineName, String spaceKey, HttpRequestAdapter request, ResponseFactory responseFactory);
    Object createCsvSemicolon(String baselineName, String spaceKey, String separatorType, HttpRequestAdapter request, ResponseFactory responseFactory);
    /**
     * The UUID is the value that createPdfForBaseline hands back, so clients can poll for
     * progress.
     */
    Object getProcess(UUID exportId, ResponseFactory responseFactory);
}
