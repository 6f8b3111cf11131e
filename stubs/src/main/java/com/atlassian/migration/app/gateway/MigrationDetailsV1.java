// Stands in for Confluence's MigrationDetailsV1 so the app can run here.
package com.atlassian.migration.app.gateway;

/**
 * What is known of a running migration.
 */
public class MigrationDetailsV1 {

    private final String migrationId;

    public MigrationDetailsV1(String migrationId) {
        this.migrationId = migrationId;
    }

    public String getMigrationId() {
        return migrationId;
    }
}
