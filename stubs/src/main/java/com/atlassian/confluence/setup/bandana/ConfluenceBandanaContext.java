// Stands in for Confluence's ConfluenceBandanaContext so the app can run here.
package com.atlassian.confluence.setup.bandana;

import com.atlassian.bandana.BandanaContext;
import com.atlassian.confluence.spaces.Space;

import java.util.Objects;

/**
 * The Bandana context of a space, or the global one.
 */
public class ConfluenceBandanaContext implements BandanaContext {

    private final String spaceKey;

    public ConfluenceBandanaContext() {
        this.spaceKey = null;
    }

    public ConfluenceBandanaContext(Space space) {
        this.spaceKey = space == null ? null : space.getKey();
    }

    /**
     * Null for the global context.
     */
    public String getSpaceKey() {
        return spaceKey;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConfluenceBandanaContext
                && Objects.equals(((ConfluenceBandanaContext) o).spaceKey, spaceKey);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(spaceKey);
    }
}
