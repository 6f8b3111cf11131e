// Stands in for Confluence's BandanaManager so the app can run here.
package com.atlassian.bandana;

import java.util.List;

/**
 * Values kept per context (per space, or global).
 */
public interface BandanaManager {

    List<String> getKeys(BandanaContext context);

    Object getValue(BandanaContext context, String key);

    void setValue(BandanaContext context, String key, Object value);
}
