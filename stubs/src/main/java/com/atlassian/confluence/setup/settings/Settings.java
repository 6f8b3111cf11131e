// Stands in for Confluence's Settings so the app can run here.
package com.atlassian.confluence.setup.settings;

/**
 * The site's settings.
 */
public class Settings {

    private String baseUrl;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
