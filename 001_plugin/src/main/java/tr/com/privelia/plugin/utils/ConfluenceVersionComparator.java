package tr.com.privelia.plugin.utils;

import java.util.Comparator;

/**
 * Compares version strings such as "7.19" and "9.2.0" number by number. A missing number counts
 * as 0, so "7.19" equals "7.19.0"; text after a number's digits ("0-m12") is ignored.
 */
public class ConfluenceVersionComparator implements Comparator<String> {

    @Override
    public int compare(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int result = Integer.compare(number(parts1, i), number(parts2, i));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int index) {
        String digits = index < parts.length ? parts[index].replaceFirst("^(\\d*).*$", "$1") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
