// Stands in for Confluence's AccessScope so the app can run here.
package com.atlassian.migration.app;

public enum AccessScope {
    APP_DATA_OTHER,
    PRODUCT_DATA_OTHER,
    MIGRATION_TRACING_IDENTITY,
    MIGRATION_TRACING_PRODUCT
}
