/*
 * Reads server-to-cloud id mappings from the migration gateway, with one namespace per kind of
 * object, and loads every page of a namespace into one HashMap. Group mappings are then reduced to
 * name-keyed entries. Nothing is cached, so each getter queries the gateway again.
 */
package tr.com.privelia.plugin.migration;

import com.atlassian.migration.app.PaginatedMapping;
import com.atlassian.migration.app.gateway.AppCloudForgeMigrationGateway;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class MigrationMappingsServiceImpl implements MigrationMappingsService {
    private static final String NAMESPACE_SPACE = "confluence:space";
    private static final String NAMESPACE_PAGE = "confluence:page";
    private static final String NAMESPACE_ATTACHMENT = "confluence:attachment";
    private static final String NAMESPACE_GROUP = "identity:group";
    private static final String GROUP_NAME_PREFIX = "identity:group:name/";
    private final AppCloudForgeMigrationGateway appCloudMigrationGateway;

    public MigrationMappingsServiceImpl(AppCloudForgeMigrationGateway appCloudMigrationGateway) {
        this.appCloudMigrationGateway = appCloudMigrationGateway;
    }

    @Override
    public Map<String, String> getSpaceMappings() {
        return getAllAvailableMappingsForNamespace(NAMESPACE_SPACE);
    }

    @Override
    public Map<String, String> getPageMappings() {
        return getAllAvailableMappingsForNamespace(NAMESPACE_PAGE);
    }

    @Override
    public Map<String, String> getAttachmentMappings() {
        return getAllAvailableMappingsForNamespace(NAMESPACE_ATTACHMENT);
    }

    /**
     * The result maps plain server group names to cloud values, which is how mapAllGroupNames
     * looks groups up.
     */
    @Override
    public Map<String, String> getGroupMappings() {
        // Only name-keyed entries are kept, keyed by what follows the prefix. For example,
        // "identity:group:name/devs" becomes "devs", and a name "a/b" stays "a/b". On duplicate
        // keys the later entry wins.
        return getAllAvailableMappingsForNamespace(NAMESPACE_GROUP).entrySet()
                .stream()
                .filter((entry) -> entry.getKey()
                        .startsWith(GROUP_NAME_PREFIX))
                .collect(Collectors.toMap(
                        e -> e.getKey()
                                .substring(GROUP_NAME_PREFIX.length()),
                        Map.Entry::getValue,
                        (oldValue, newValue) -> newValue));
    }

    /**
     * Loops while next() reports another page and merges each page's map. An empty namespace gives
     * an empty map, and a key repeated on a later page overwrites the earlier value.
     */
    private Map<String, String> getAllAvailableMappingsForNamespace(String namespace) {
        PaginatedMapping paginatedMapping = appCloudMigrationGateway.getPaginatedMapping(namespace, 1200);
        Map<String, String> mappings = new HashMap<>();

        while (paginatedMapping.next()) {
            mappings.putAll(paginatedMapping.getMapping());
        }

        return mappings;
    }
}
