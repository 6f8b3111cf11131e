// Stands in for Confluence's AuthenticatedUserThreadLocal so the app can run here.
package com.atlassian.confluence.user;

/**
 * The user that this thread works for; null when anonymous.
 */
public final class AuthenticatedUserThreadLocal {

    private static final ThreadLocal<ConfluenceUser> USER = new ThreadLocal<>();

    private AuthenticatedUserThreadLocal() {
    }

    public static ConfluenceUser get() {
        return USER.get();
    }

    public static String getUsername() {
        ConfluenceUser user = USER.get();
        return user == null ? null : user.getName();
    }

    public static void set(ConfluenceUser user) {
        USER.set(user);
    }
}
