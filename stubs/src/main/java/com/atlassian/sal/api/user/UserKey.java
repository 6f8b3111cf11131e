// Stands in for Confluence's UserKey so the app can run here.
package com.atlassian.sal.api.user;

import java.util.Objects;

/**
 * Identifies a user.
 */
public final class UserKey {

    private final String stringValue;

    public UserKey(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserKey && Objects.equals(((UserKey) o).stringValue, stringValue);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(stringValue);
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
