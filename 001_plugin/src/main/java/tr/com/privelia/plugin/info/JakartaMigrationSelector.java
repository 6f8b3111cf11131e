package tr.com.privelia.plugin.info;

import tr.com.privelia.plugin.utils.ConfluenceVersion;

/**
 * Selects between javax.* and jakarta.* based on Confluence version.
 *
 * <p>Confluence 10+ uses Jakarta EE (jakarta.*), while earlier versions use javax.*
 */
public class JakartaMigrationSelector {

    /**
     * Determines if the current Confluence version requires Jakarta EE (jakarta.* packages).
     *
     * @param confluenceVersion The Confluence version string (e.g., "9.2.5", "10.1.0")
     * @return true if jakarta.* should be used, false for javax.*
     */
    public static boolean shouldUseJakartaEE(String confluenceVersion) {
        // Version 10 and above returns true, so "10.1.0" gives true and "9.2.5" gives false.
        return ConfluenceVersion.isVersionAboveOrEqualTo10(confluenceVersion);
    }

    /**
     * Determines if the current Confluence version requires Java EE (javax.* packages).
     *
     * @param confluenceVersion The Confluence version string
     * @return true if javax.* should be used, false for jakarta.*
     */
    public static boolean shouldUseJavax(String confluenceVersion) {
        // Always the exact negation, so exactly one of the two methods returns true for any input.
        return !shouldUseJakartaEE(confluenceVersion);
    }
}
