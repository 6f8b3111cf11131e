// Stands in for Confluence's service registry (OSGi and the component locator) so the app can run here.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in host's service registry: each service under the com.atlassian interface that the
 * app asks for. OsgiServices and ComponentLocator read it.
 */
public final class Registry {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private Registry() {
    }

    public static <T> void put(Class<T> type, T service) {
        if (service == null) {
            SERVICES.remove(type);
        } else {
            SERVICES.put(type, service);
        }
    }

    /**
     * The service put under this type, or null when there is none.
     */
    public static <T> T get(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }

    public static void clear() {
        SERVICES.clear();
    }
}
