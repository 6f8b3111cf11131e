// Stands in for Confluence's AppCloudForgeMigrationGateway so the app can run here.
package com.atlassian.migration.app.gateway;

import com.atlassian.migration.app.PaginatedMapping;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The cloud side of an app migration.
 */
public interface AppCloudForgeMigrationGateway {

    OutputStream createAppData(String migrationId) throws IOException;

    void completeExport();

    PaginatedMapping getPaginatedMapping(String namespace, int pageSize);
}
