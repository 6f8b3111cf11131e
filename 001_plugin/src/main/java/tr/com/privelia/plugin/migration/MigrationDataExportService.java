/*
 * Builds the two parts of the migration payload, plugin settings and baselines. Each part uses
 * cloud ids looked up through the given MigrationMappingsService.
 */
package tr.com.privelia.plugin.migration;

import java.util.List;

import tr.com.privelia.plugin.migration.export.BaselineExport;
import tr.com.privelia.plugin.migration.export.PluginSettingsExport;

public interface MigrationDataExportService {
    PluginSettingsExport preparePluginSettingsExport(MigrationMappingsService migrationMappingsService);

    List<BaselineExport> prepareBaselinesExport(MigrationMappingsService migrationMappingsService);
}
