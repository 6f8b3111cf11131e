package tr.com.privelia.plugin.extra.flyingpdf.manager;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.util.GeneralUtil;

import tr.com.privelia.plugin.Confluence10PermissionManager;
import tr.com.privelia.plugin.Confluence7And8And9PermissionManager;
import tr.com.privelia.plugin.VersionSpecificPermissionManager;

/**
 * A factory class to return the correct implementation of VersionSpecificPermissionManager
 */
public class PermissionManagerFactory {

    /**
     * A static method to use in other classes
     */

    public static VersionSpecificPermissionManager getPermissionManager(PermissionManager permissionManager){

        // Only the "10" prefix is checked. Every other version, including unexpected ones, gets
        // the 7.x/8.x/9.x implementation.
        String version = GeneralUtil.getVersionNumber();

        if (version.startsWith("10")) {
            return new Confluence10PermissionManager(permissionManager);
        } else { // Default to the 7.x/8.x/9.x implementation
            return new Confluence7And8And9PermissionManager(permissionManager);
        }
    }
}
