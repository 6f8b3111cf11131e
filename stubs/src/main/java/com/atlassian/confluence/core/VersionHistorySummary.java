// Stands in for Confluence's VersionHistorySummary so the app can run here.
package com.atlassian.confluence.core;

/**
 * One entry of a page's version history.
 */
public class VersionHistorySummary {

    private final int version;

    public VersionHistorySummary(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
