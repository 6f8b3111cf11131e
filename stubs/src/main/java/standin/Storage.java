// Stands in for Confluence's Bandana and SAL plugin settings so the app can run here.
package standin;

import com.atlassian.bandana.BandanaContext;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values in memory, one map per space key and one global map. The plugin settings of a space key
 * and the Bandana context of that space are the same map, as are the global ones.
 */
class Storage implements BandanaManager, PluginSettingsFactory {

    private static final String GLOBAL = "";

    private final Map<String, Map<String, Object>> namespaces = new ConcurrentHashMap<>();

    private Map<String, Object> namespace(String key) {
        return namespaces.computeIfAbsent(key == null ? GLOBAL : key, k -> new ConcurrentHashMap<>());
    }

    private Map<String, Object> namespace(BandanaContext context) {
        return namespace(context instanceof ConfluenceBandanaContext ? ((ConfluenceBandanaContext) context).getSpaceKey() : null);
    }

    @Override
    public List<String> getKeys(BandanaContext context) {
        return new ArrayList<>(namespace(context).keySet());
    }

    @Override
    public Object getValue(BandanaContext context, String key) {
        return namespace(context).get(key);
    }

    @Override
    public void setValue(BandanaContext context, String key, Object value) {
        put(namespace(context), key, value);
    }

    @Override
    public PluginSettings createSettingsForKey(String key) {
        return settings(namespace(key));
    }

    @Override
    public PluginSettings createGlobalSettings() {
        return settings(namespace(GLOBAL));
    }

    private static Object put(Map<String, Object> values, String key, Object value) {
        return value == null ? values.remove(key) : values.put(key, value);
    }

    private static PluginSettings settings(Map<String, Object> values) {
        return new PluginSettings() {
            @Override
            public Object get(String key) {
                return values.get(key);
            }

            @Override
            public Object put(String key, Object value) {
                return Storage.put(values, key, value);
            }

            @Override
            public Object remove(String key) {
                return values.remove(key);
            }
        };
    }
}
