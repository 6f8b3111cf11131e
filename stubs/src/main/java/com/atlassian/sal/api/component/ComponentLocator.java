// Stands in for Confluence's ComponentLocator so the app can run here.
package com.atlassian.sal.api.component;

import standin.Registry;

/**
 * Finds the host's services.
 */
public final class ComponentLocator {

    private ComponentLocator() {
    }

    public static <T> T getComponent(Class<T> type) {
        return Registry.get(type);
    }
}
