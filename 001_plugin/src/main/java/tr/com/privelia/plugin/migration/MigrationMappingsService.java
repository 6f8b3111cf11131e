/*
 * Supplies server-to-cloud id lookups for spaces, pages, attachments and groups.
 */
package tr.com.privelia.plugin.migration;

import java.util.Map;

public interface MigrationMappingsService {
    Map<String, String> getSpaceMappings();

    Map<String, String> getPageMappings();

    Map<String, String> getAttachmentMappings();

    Map<String, String> getGroupMappings();
}
