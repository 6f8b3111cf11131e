/*
 * Builds the date formatter from the preferences of the user bound to the calling thread. The
 * factory only holds the three host services passed to getProvider, and it hands two of them to
 * the preferences' formatter lookup on each call.
 */
package tr.com.privelia.plugin.extra.flyingpdf.dateformatter;

import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;

/**
 * Gives the date formatter of the signed-in user's preferences.
 */
public class UserPreferencesDateFormatterFactory {

    private final UserAccessor userAccessor;
    private final FormatSettingsManager formatSettingsManager;
    private final LocaleManager localeManager;

    /**
     * Private, so instances come only from getProvider, which makes a new one on every call.
     */
    private UserPreferencesDateFormatterFactory(UserAccessor userAccessor, FormatSettingsManager formatSettingsManager,
                                                LocaleManager localeManager) {
        this.userAccessor = userAccessor;
        this.formatSettingsManager = formatSettingsManager;
        this.localeManager = localeManager;
    }

    public static UserPreferencesDateFormatterFactory getProvider(UserAccessor userAccessor,
                                                                  FormatSettingsManager formatSettingsManager,
                                                                  LocaleManager localeManager) {
        return new UserPreferencesDateFormatterFactory(userAccessor, formatSettingsManager, localeManager);
    }

    /**
     * The user is read from AuthenticatedUserThreadLocal at call time, so the formatter follows
     * whichever user the calling thread holds then, not the user present when the factory was
     * made.
     */
    public DateFormatter getUserPreferencesDateFormatter() {
        return userAccessor.getConfluenceUserPreferences(AuthenticatedUserThreadLocal.get())
                .getDateFormatter(formatSettingsManager, localeManager);
    }
}
