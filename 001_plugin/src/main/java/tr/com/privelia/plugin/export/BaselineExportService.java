/*
 * Declares the baseline export operations: a PDF of one page version and a CSV of a baseline, both
 * returning a download path, and a whole-baseline PDF that returns a task id and can fail on a
 * page limit.
 */
package tr.com.privelia.plugin.export;

import java.util.UUID;

import tr.com.privelia.plugin.dto.BaselineCsvSeparatorType;
import tr.com.privelia.plugin.exception.BaselinePDFExportLimitException;

/**
 * This services is responsible for the create pdf/csv files for Baselines
 */
public interface BaselineExportService {
    String createPdfForPage(Long pageId, int version, String contextPath, String spaceKey);
    UUID createPdfForBaseline(String baselineName, String spaceKey, String contextPath) throws BaselinePDFExportLimitException;
    String createCsvForBaseline(String baselineName, String spaceKey, BaselineCsvSeparatorType separatorType,
                              String baseUrl);
}
