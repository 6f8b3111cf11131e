// Stands in for Confluence's SessionCacheModeThreadLocal so the app can run here.
package com.atlassian.confluence.core.persistence.hibernate;

/**
 * The cache mode of this thread's session. The stand-in has no session cache, so setting it does
 * nothing.
 */
public final class SessionCacheModeThreadLocal {

    private SessionCacheModeThreadLocal() {
    }

    public static void set(CacheMode mode) {
    }
}
