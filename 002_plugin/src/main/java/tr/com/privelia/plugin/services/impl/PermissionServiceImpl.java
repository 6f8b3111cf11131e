/*
 * Answers whether the current thread's Confluence user holds VIEW permission on a space, given
 * either a space key or a Space.
 */
package tr.com.privelia.plugin.services.impl;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

import tr.com.privelia.plugin.ServiceAccessor;
import tr.com.privelia.plugin.services.PermissionService;

public class PermissionServiceImpl implements PermissionService {

    /**
     * Both managers come from the static ServiceAccessor when the instance is created, not through
     * constructor injection.
     */
    private final SpaceManager spaceManager = ServiceAccessor.getSpaceManager();
    private final PermissionManager permissionManager = ServiceAccessor.getPermissionManager();

    @Override
    public boolean userCanViewSpace(String spaceKey) {
        // An unknown key gives a null space, which the other overload turns into false.
        Space space = spaceManager.getSpace(spaceKey);
        return userCanViewSpace(space);
    }

    @Override
    public boolean userCanViewSpace(Space space) {
        ConfluenceUser confluenceUser = AuthenticatedUserThreadLocal.get();
        if (space == null) {
            return false;
        }
        return permissionManager.hasPermission(confluenceUser, Permission.VIEW, space);
    }
}
