// Stands in for Confluence's GeneralUtil so the app can run here.
package com.atlassian.confluence.util;

public final class GeneralUtil {

    private GeneralUtil() {
    }

    /**
     * The host's version: the system property confluence.version, 9.2.0 when unset.
     */
    public static String getVersionNumber() {
        return System.getProperty("confluence.version", "9.2.0");
    }
}
