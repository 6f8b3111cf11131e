// Stands in for Confluence's LocaleManager so the app can run here.
package com.atlassian.confluence.languages;

/**
 * The host's locale settings (only handed on by the app).
 */
public interface LocaleManager {
}
