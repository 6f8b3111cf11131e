// Stands in for Confluence's I18nResolver so the app can run here.
package com.atlassian.sal.api.message;

public interface I18nResolver {

    /**
     * The text under the key, or the key itself when there is none.
     */
    String getText(String key);
}
