// Stands in for Confluence's DateFormatter so the app can run here.
package com.atlassian.confluence.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats dates for a user's time zone. A null date formats as an empty text.
 */
public class DateFormatter {

    private final TimeZone timeZone;

    public DateFormatter(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public String format(Date date) {
        return format("dd MMM yyyy", date);
    }

    public String formatDateTime(Date date) {
        return format("dd MMM yyyy HH:mm", date);
    }

    private String format(String pattern, Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(timeZone);
        return format.format(date);
    }
}
