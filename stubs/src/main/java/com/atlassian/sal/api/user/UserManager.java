// Stands in for Confluence's UserManager so the app can run here.
package com.atlassian.sal.api.user;

public interface UserManager {

    /**
     * The signed-in user's key; null when anonymous.
     */
    UserKey getRemoteUserKey();

    boolean isSystemAdmin(UserKey userKey);
}
