/*
 * Gathers the data sent during cloud migration: the plugin's group permission settings and every
 * baseline of every current space, with server identifiers translated to cloud ones. Group names
 * are mapped here directly, while baselines go through one BaselineMappingHandler per space. The
 * lookup maps are fetched from the MigrationMappingsService once per export call and shared by all
 * spaces.
 */
package tr.com.privelia.plugin.migration;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.SpaceStatus;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.dto.Baseline;
import tr.com.privelia.plugin.dto.BaselineDocumentTypeQuery;
import tr.com.privelia.plugin.migration.export.BaselineExport;
import tr.com.privelia.plugin.migration.export.PluginSettingsExport;
import tr.com.privelia.plugin.utils.PluginSettingsData;

public class MigrationDataExportServiceImpl implements MigrationDataExportService {
    private final PluginSettingsFactory pluginSettingsFactory;
    private final BaselineService baselineService;
    private final SpaceManager spaceManager;

    public MigrationDataExportServiceImpl(PluginSettingsFactory pluginSettingsFactory, SpaceManager spaceManager,
                                          BaselineService baselineService) {
        this.pluginSettingsFactory = pluginSettingsFactory;
        this.spaceManager = spaceManager;
        this.baselineService = baselineService;
    }

    @Override
    public PluginSettingsExport preparePluginSettingsExport(MigrationMappingsService migrationMappingsService) {
        PluginSettingsData pluginSettingsData = new PluginSettingsData(pluginSettingsFactory);

        Map<String, String> groupMappings = migrationMappingsService.getGroupMappings();

        List<String> selectedGroupNamesForView = mapAllGroupNames(groupMappings,
                pluginSettingsData.getUserGroupsForViewAsList());

        List<String> selectedGroupNamesForEdit = mapAllGroupNames(groupMappings,
                pluginSettingsData.getUserGroupsForEditAsList());

        List<String> selectedGroupNamesForDelete = mapAllGroupNames(groupMappings,
                pluginSettingsData.getUserGroupsForDeleteAsList());

        List<String> selectedGroupNamesForExport = mapAllGroupNames(groupMappings,
                pluginSettingsData.getUserGroupsForExportAsList());

        return new PluginSettingsExport(
                selectedGroupNamesForView,
                selectedGroupNamesForEdit,
                selectedGroupNamesForDelete,
                selectedGroupNamesForExport);
    }

    /**
     * Keeps list order and silently drops each group that has no cloud mapping. For example,
     * ["devs", "qa"] with only devs mapped to "g-1" yields ["g-1"]; an empty input yields an empty
     * list.
     */
    private List<String> mapAllGroupNames(Map<String, String> groupMappings, List<String> groupNames) {
        return groupNames.stream()
                .map((groupNameOnServer) -> groupMappings.getOrDefault(groupNameOnServer, null))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    public List<BaselineExport> prepareBaselinesExport(MigrationMappingsService migrationMappingsService) {
        List<BaselineExport> baselineExports = new ArrayList<>();

        // The three maps are fetched once here and shared by every space's handler, rather than
        // being loaded per space or per baseline.
        Map<String, String> spaceMappings = migrationMappingsService.getSpaceMappings();
        Map<String, String> pageMappings = migrationMappingsService.getPageMappings();
        Map<String, String> attachmentMappings = migrationMappingsService.getAttachmentMappings();

        // Only spaces with status CURRENT are exported, so archived spaces and their baselines are
        // left out.
        Collection<String> allSpaceKeys = spaceManager.getAllSpaceKeys(SpaceStatus.CURRENT);
        for (String spaceKey : allSpaceKeys) {
            Space space = spaceManager.getSpace(spaceKey);

            // One handler per space, because the handler carries the space used for the space-id
            // lookup and the log messages.
            BaselineMappingHandler mappingHandler = new BaselineMappingHandler(space,
                    spaceMappings,
                    pageMappings,
                    attachmentMappings);

            List<String> baselineNamesOfSpace = baselineService.getBaselineNames(space);
            for (String baselineName : baselineNamesOfSpace) {
                // Each name is loaded in full and converted at once; an exception thrown by the
                // handler ends the whole export.
                Baseline bsl = baselineService.getBaseline(space, baselineName, BaselineDocumentTypeQuery.ANY_DOCUMENT);
                baselineExports.add(mappingHandler.handle(bsl));
            }
        }

        return baselineExports;
    }
}
