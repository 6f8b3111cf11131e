// Stands in for Confluence's SpaceManager so the app can run here.
package com.atlassian.confluence.spaces;

import java.util.Collection;

public interface SpaceManager {

    /**
     * Null for an unknown key.
     */
    Space getSpace(String key);

    Space getSpace(long id);

    Collection<String> getAllSpaceKeys(SpaceStatus status);
}
