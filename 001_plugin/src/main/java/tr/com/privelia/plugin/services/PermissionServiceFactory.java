/*
 * Picks the permission service implementation at call time from the running Confluence version
 * string, and passes the given SpaceManager and permission manager to whichever one it builds.
 */
package tr.com.privelia.plugin.services;

import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.util.GeneralUtil;

import tr.com.privelia.plugin.Confluence10PermissionService;
import tr.com.privelia.plugin.Confluence7And8And9PermissionService;
import tr.com.privelia.plugin.VersionSpecificPermissionManager;
import tr.com.privelia.plugin.VersionSpecificPermissionService;

public class PermissionServiceFactory {

    public static VersionSpecificPermissionService getVersionSpecificPermissionService(SpaceManager spaceManager, VersionSpecificPermissionManager permissionManager){
        String version = GeneralUtil.getVersionNumber();

        // This is a plain prefix test: "10.0.2" selects the Confluence 10 service, while "9.2.1"
        // or any other string not starting with "10" gets the 7/8/9 service.
        if (version.startsWith("10"))
            return new Confluence10PermissionService(spaceManager, permissionManager);
        else
            return new Confluence7And8And9PermissionService(spaceManager, permissionManager);
    }

}
