/*
 * Pairs each CSV separator option key with the delimiter character it stands for.
 */
package tr.com.privelia.plugin.dto;

public enum BaselineCsvSeparatorType {

    CSV_SEMICOLON("csv_semicolon", ";"),
    CSV_COMMA("csv_comma", ",");

    private String key;
    private String separator;

    BaselineCsvSeparatorType(String key, String separator) {
        this.key = key;
        this.separator = separator;
    }

    public String getKey() {
        return key;
    }

    public String getSeparator() {
        return separator;
    }

    /**
     * An unknown key falls through to the semicolon default, the same result as "csv_semicolon". A
     * null key throws NullPointerException, because Java throws that when switching on a null
     * String.
     */
    public static BaselineCsvSeparatorType lookup(String key) {
        switch (key) {
            case "csv_comma" : return BaselineCsvSeparatorType.CSV_COMMA;
            case "csv_semicolon" :
            default: return BaselineCsvSeparatorType.CSV_SEMICOLON;
        }
    }
}
