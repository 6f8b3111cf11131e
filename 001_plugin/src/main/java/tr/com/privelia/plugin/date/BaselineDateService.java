package tr.com.privelia.plugin.date;

import com.atlassian.confluence.core.DateFormatter;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats and parses date strings in the current user's time zone. convertToServerDate turns such
 * a string back into an absolute Date.
 */
public interface BaselineDateService {

    /**
     * Gets the date format with the user timezone.
     *
     * @return the date format
     */
    DateFormat getDateFormatWithUserTimezone();

    /**
     * Gets the current date as a string for the user.
     *
     * @return the current date as a string for the user
     */
    String getCurrentDateForUserAsString();

    /**
     * Converts the given date string to a server date.
     *
     * @param date the specified date
     * @return the server date
     */
    Date convertToServerDate(String date);

    /**
     * Gets the user's preferred date formatter.
     *
     * @return the user's preferred date formatter
     */
    DateFormatter getUserPreferencesDateFormatter();
}
