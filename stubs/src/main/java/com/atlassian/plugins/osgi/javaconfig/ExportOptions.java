// Stands in for Confluence's ExportOptions so the app can run here.
package com.atlassian.plugins.osgi.javaconfig;

/**
 * Under which interface a service is exported.
 */
public class ExportOptions {

    private final Class<?> type;

    private ExportOptions(Class<?> type) {
        this.type = type;
    }

    public static ExportOptions as(Class<?> type) {
        return new ExportOptions(type);
    }

    public Class<?> getType() {
        return type;
    }
}
