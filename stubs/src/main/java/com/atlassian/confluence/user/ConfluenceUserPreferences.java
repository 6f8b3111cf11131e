// Stands in for Confluence's ConfluenceUserPreferences so the app can run here.
package com.atlassian.confluence.user;

import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.languages.LocaleManager;

import java.util.TimeZone;

/**
 * A user's preferences: here, the time zone of their dates.
 */
public class ConfluenceUserPreferences {

    private final TimeZone timeZone;

    public ConfluenceUserPreferences(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public DateFormatter getDateFormatter(FormatSettingsManager formatSettingsManager, LocaleManager localeManager) {
        return new DateFormatter(timeZone);
    }
}
