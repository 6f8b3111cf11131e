// Stands in for Confluence's OsgiServices so the app can run here.
package com.atlassian.plugins.osgi.javaconfig;

import org.springframework.beans.factory.FactoryBean;
import standin.Registry;

/**
 * Joins the app's Spring context to the host's services, through the host's registry.
 */
public final class OsgiServices {

    private OsgiServices() {
    }

    public static <T> T importOsgiService(Class<T> type) {
        return Registry.get(type);
    }

    /**
     * Puts the service into the registry under the type in the options.
     */
    @SuppressWarnings("unchecked")
    public static FactoryBean<Object> exportOsgiService(Object service, ExportOptions options) {
        Registry.put((Class<Object>) options.getType(), service);
        return new FactoryBean<Object>() {
            @Override
            public Object getObject() {
                return service;
            }

            @Override
            public Class<?> getObjectType() {
                return options.getType();
            }
        };
    }
}
