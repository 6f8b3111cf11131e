// Stands in for Confluence's SettingsManager so the app can run here.
package com.atlassian.confluence.setup.settings;

public interface SettingsManager {

    Settings getGlobalSettings();
}
