// Stands in for Confluence's PaginatedMapping so the app can run here.
package com.atlassian.migration.app;

import java.util.Map;

/**
 * Server id to cloud id mappings, a page at a time.
 */
public interface PaginatedMapping {

    /**
     * Moves to the next page; false when there is none.
     */
    boolean next();

    Map<String, String> getMapping();
}
