// Stands in for Confluence's SessionCacheModeThreadLocal so the app can run here.
package com.atlassian.confluence.core.persistence.hibernate;

/**
 * The cache mode of this thread's session. The stand-in has no session cache, so it is only kept.
 */
public final class SessionCacheModeThreadLocal {

    private static final ThreadLocal<CacheMode> MODE = ThreadLocal.withInitial(() -> CacheMode.NORMAL);

    private SessionCacheModeThreadLocal() {
    }

    public static void set(CacheMode mode) {
        MODE.set(mode);
    }

    public static CacheMode get() {
        return MODE.get();
    }
}
