/*
 * Reports whether a version string's major number, the part before the first dot, is at least 10:
 * "10.0.1" and "12" pass, while "9.2", "abc" and null fail.
 */
package tr.com.privelia.plugin.utils;

public class ConfluenceVersion {
    public static boolean isVersionAboveOrEqualTo10(String confluenceVersion) {
        if (confluenceVersion == null || confluenceVersion.isEmpty()) {
            return false; 
        }

        String[] versionParts = confluenceVersion.split("\\.");

        try {
            int major = Integer.parseInt(versionParts[0]);
            return major >= 10; 
        } catch (NumberFormatException e) {
            return false; 
        }
    }
}
