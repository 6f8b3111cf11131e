/*
 * Export endpoint contract, generic over request type K and response type T, so servlet-API
 * variants can share it.
 */
package tr.com.privelia.plugin.rest;

import java.util.UUID;

public interface BaselineExportRestService<K, T> {

    T createPdf(final Long pageId, final int pageVersion, final String spaceKey, final K request);

    T createPdfForBaseline(final String baselineName, final String spaceKey, final K request);

    T createCsvSemicolon(final String baselineName, final String spaceKey, String separatorType, final K request);

    T getProcess(final UUID exportId);
}
