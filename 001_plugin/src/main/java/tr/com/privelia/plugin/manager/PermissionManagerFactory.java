/*
 * Wraps the given PermissionManager in the implementation for the running Confluence release, so
 * that callers work against one interface across releases.
 */
package tr.com.privelia.plugin.manager;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.util.GeneralUtil;

import tr.com.privelia.plugin.Confluence10PermissionManager;
import tr.com.privelia.plugin.Confluence7And8And9PermissionManager;
import tr.com.privelia.plugin.VersionSpecificPermissionManager;

/**
 * Creates the version specific PermissionManager for the running Confluence version
 */
public class PermissionManagerFactory {
    public static VersionSpecificPermissionManager getPermissionManager(PermissionManager permissionManager) {
        String version = GeneralUtil.getVersionNumber();
        // For example, "10.0.3" selects the Confluence 10 wrapper, while "9.2.4" or "8.5.1" use
        // the 7/8/9 one.
        if (version.startsWith("10")){
            return new Confluence10PermissionManager(permissionManager);
        }
        return new Confluence7And8And9PermissionManager(permissionManager);
    }
}
