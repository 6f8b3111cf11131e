/*
 * Minimal session view that exposes only attribute lookup by name.
 */
package tr.com.privelia.plugin.rest.context;

public interface HttpSessionAdapter {
    Object getAttribute(String name);
}
