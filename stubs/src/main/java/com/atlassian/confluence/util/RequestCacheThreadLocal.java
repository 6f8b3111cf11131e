// Stands in for Confluence's RequestCacheThreadLocal so the app can run here.
package com.atlassian.confluence.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept for the request that this thread serves.
 */
public final class RequestCacheThreadLocal {

    private static final ThreadLocal<Map<String, Object>> CACHE = ThreadLocal.withInitial(HashMap::new);

    private RequestCacheThreadLocal() {
    }

    public static Map<String, Object> getRequestCache() {
        return CACHE.get();
    }
}
