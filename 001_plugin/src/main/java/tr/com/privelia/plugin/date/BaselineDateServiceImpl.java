package tr.com.privelia.plugin.date;

import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.timezone.TimeZoneManager;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.extra.flyingpdf.dateformatter.UserPreferencesDateFormatterFactory;

public class BaselineDateServiceImpl implements BaselineDateService {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaselineDateServiceImpl.class);

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private UserAccessor userAccessor;
    private FormatSettingsManager formatSettingsManager;
    private LocaleManager localeManager;
    private TimeZoneManager timeZoneManager;

    /**
     * Constructor with the services.
     */
    public BaselineDateServiceImpl(UserAccessor userAccessor, FormatSettingsManager formatSettingsManager,
                                   LocaleManager localeManager, TimeZoneManager timeZoneManager) {
        this.userAccessor = userAccessor;
        this.formatSettingsManager = formatSettingsManager;
        this.localeManager = localeManager;
        this.timeZoneManager = timeZoneManager;
    }

    /**
     * Gets the date format with the user timezone.
     *
     * @return the date format
     */
    @Override
    public DateFormat getDateFormatWithUserTimezone() {
        // Built anew on every call because SimpleDateFormat keeps mutable state and is not
        // thread-safe.
        DateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them into
        // the next year.
        dateFormat.setLenient(false);
        // The string is read as wall-clock time in the user's zone, so the parsed Date is the
        // matching absolute instant.
        dateFormat.setTimeZone(timeZoneManager.getUserTimeZone());
        return dateFormat;
    }

    /**
     * Gets the current date as a string for the user.
     *
     * @return the current date as a string for the user
     */
    @Override
    public String getCurrentDateForUserAsString() {
        DateFormat dateFormat = getDateFormatWithUserTimezone();
        return dateFormat.format(new Date());
    }

    /**
     * Converts the given date string to a server date.
     *
     * @param date the specified date
     * @return the server date
     */
    @Override
    public Date convertToServerDate(String date) {
        DateFormat dateFormat = getDateFormatWithUserTimezone();
        try {
            // This parse overload returns null instead of throwing. Comparing the end index with
            // the length rejects strings that carry trailing text after a valid date.
            ParsePosition position = new ParsePosition(0);
            Date serverDate = dateFormat.parse(date, position);
            if (position.getIndex() == date.length()) {
                return serverDate;
            } else {
                LOGGER.error("Date string could not be parsed. date: {}", date);
                return null;
            }
        } catch (Exception e) {
            LOGGER.error("Error while converting to server date: " + date, e);
            return null;
        }
    }

    /**
     * Gets the user's preferred date formatter.
     *
     * @return the user's preferred date formatter
     */
    @Override
    public DateFormatter getUserPreferencesDateFormatter() {
        return UserPreferencesDateFormatterFactory.getProvider(userAccessor, formatSettingsManager, localeManager)
                .getUserPreferencesDateFormatter();
    }
}
