/*
 * Non-parameter baseline error raised when an export exceeds the configured PDF page limit.
 */
package tr.com.privelia.plugin.exception;

import java.text.MessageFormat;

public class BaselinePDFExportLimitException extends BaselineException {

    private static final String ERROR_MESSAGE_TEMPLATE =
            "Baseline cannot be exported to PDF. Max number of pages allowed for a PDF export is limited to {0} by your Jira Admin.";

    private int limit;

    public BaselinePDFExportLimitException(int limit) {
        // MessageFormat puts the limit into {0} and formats it with the default locale, so 1000
        // appears as "1,000" under a US locale.
        super(MessageFormat.format(ERROR_MESSAGE_TEMPLATE, limit));
    }
}
