// Stands in for Confluence's ImportExportException so the app can run here.
package com.atlassian.confluence.importexport;

public class ImportExportException extends Exception {

    public ImportExportException(String message) {
        super(message);
    }

    public ImportExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
