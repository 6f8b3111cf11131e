/*
 * Hooks the plugin into the cloud app-migration framework. When an app migration starts, it builds
 * the plugin-settings and baseline exports and wraps them, with the plugin version, in an
 * AppDataExport. It then serialises that to JSON and uploads it through the gateway. Mapping
 * lookups go through a MigrationMappingsServiceImpl bound to the gateway of the current migration.
 * The remaining overrides identify the cloud app and environment and declare the data scopes the
 * migration needs.
 */
package tr.com.privelia.plugin.migration;

import com.atlassian.migration.app.AccessScope;
import com.atlassian.migration.app.gateway.AppCloudForgeMigrationGateway;
import com.atlassian.migration.app.gateway.MigrationDetailsV1;
import com.atlassian.migration.app.listener.DiscoverableForgeListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.info.InfoService;
import tr.com.privelia.plugin.migration.export.AppDataExport;
import tr.com.privelia.plugin.migration.export.BaselineExport;
import tr.com.privelia.plugin.migration.export.PluginSettingsExport;

public class MigrationListener implements DiscoverableForgeListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(MigrationListener.class);

    private final InfoService infoService;
    private final MigrationDataExportService migrationDataExportService;
    private final Gson gson;

    public MigrationListener(InfoService infoService, MigrationDataExportService migrationDataExportService) {
        this.infoService = infoService;
        this.migrationDataExportService = migrationDataExportService;
        // A default Gson skips null fields, so values such as a null document URL are left out of
        // the JSON rather than written as null.
        gson = new GsonBuilder().create();
    }

    /**
     * Settings are prepared before baselines, and both before anything is written. A failure while
     * preparing therefore leaves the app-data stream empty, and completeExport is not called.
     */
    @Override
    public void onStartAppMigration(AppCloudForgeMigrationGateway gateway, MigrationDetailsV1 migrationDetails) {
        LOGGER.info("Migration started for Baselines with migration: {}", migrationDetails.getMigrationId());

        // Built per migration because it reads mappings through this migration's gateway.
        MigrationMappingsService migrationMappingsService = new MigrationMappingsServiceImpl(gateway);

        try (OutputStream appDataOutputStream = gateway.createAppData(migrationDetails.getMigrationId())) {
            PluginSettingsExport pluginSettingsExport = migrationDataExportService.preparePluginSettingsExport(migrationMappingsService);
            List<BaselineExport> baselineExports = migrationDataExportService.prepareBaselinesExport(migrationMappingsService);

            AppDataExport appDataExport = new AppDataExport(infoService.getPluginVersion(),
                    pluginSettingsExport,
                    baselineExports);
            // The JSON is encoded in UTF-8, as the cloud side reads it.
            appDataOutputStream.write(gson.toJson(appDataExport).getBytes(StandardCharsets.UTF_8));
            // The app data is handed over when its stream closes, so it is closed before the
            // export is signalled complete.
            appDataOutputStream.close();
            gateway.completeExport();

            LOGGER.info("App data file uploaded for migration: {}", migrationDetails.getMigrationId());
        } catch (IOException e) {
            LOGGER.error("Migration failed for migration: {}", migrationDetails.getMigrationId());
            LOGGER.error("Exception: ", e);
            throw new RuntimeException("Migration failed", e);
        }
    }

    @Override
    public UUID getForgeAppId() {
        return UUID.fromString("00000000-0000-0000-0000-000000000000");
    }

    @Override
    public String getForgeEnvironmentName() {
        return "production";
    }

    /**
     * The cloud and server app keys are the same string.
     */
    @Override
    public String getCloudAppKey() {
        return "com.example.confluence-baseline-plugin";
    }

    @Override
    public String getServerAppKey() {
        return "com.example.confluence-baseline-plugin";
    }

    /**
     * Declares the four access scopes the migration asks for; a new HashSet is built on each call,
     * so a caller may change it.
     */
    @Override
    public Set<AccessScope> getDataAccessScopes() {
        return Stream.of(
                        AccessScope.APP_DATA_OTHER,
                        AccessScope.PRODUCT_DATA_OTHER,
                        AccessScope.MIGRATION_TRACING_IDENTITY,
                        AccessScope.MIGRATION_TRACING_PRODUCT
                )
                .collect(Collectors.toCollection(HashSet::new));
    }
}
