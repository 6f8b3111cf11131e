// Stands in for Confluence's DiscoverableForgeListener so the app can run here.
package com.atlassian.migration.app.listener;

import com.atlassian.migration.app.AccessScope;
import com.atlassian.migration.app.gateway.AppCloudForgeMigrationGateway;
import com.atlassian.migration.app.gateway.MigrationDetailsV1;

import java.util.Set;
import java.util.UUID;

/**
 * An app's part in a migration to the cloud.
 */
public interface DiscoverableForgeListener {

    void onStartAppMigration(AppCloudForgeMigrationGateway gateway, MigrationDetailsV1 migrationDetails);

    UUID getForgeAppId();

    String getForgeEnvironmentName();

    String getCloudAppKey();

    String getServerAppKey();

    Set<AccessScope> getDataAccessScopes();
}
