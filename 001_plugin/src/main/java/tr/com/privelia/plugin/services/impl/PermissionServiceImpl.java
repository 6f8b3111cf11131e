/*
 * Answers whether the user bound to the current request thread may view or export a Confluence
 * space, given either a space key or a resolved Space. The key variants look the space up and hand
 * it to the Space variants. The Space variants return false for a missing space before asking the
 * permission manager for VIEW or EXPORT.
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
     * Both managers are fetched once, when the instance is created, so ServiceAccessor must
     * already be able to supply them at that point.
     */
    private final SpaceManager spaceManager = ServiceAccessor.getSpaceManager();
    private final PermissionManager permissionManager = ServiceAccessor.getPermissionManager();

    @Override
    public boolean userCanViewSpace(String spaceKey) {
        Space space = spaceManager.getSpace(spaceKey);
        return userCanViewSpace(space);
    }

    @Override
    public boolean userCanViewSpace(Space space) {
        // The user is read on each call from the request thread and is passed on without a null
        // check.
        ConfluenceUser confluenceUser = AuthenticatedUserThreadLocal.get();

        // A null argument, or a key with no matching space, ends here as false and never reaches
        // the permission manager.
        if (space == null) {
            return false;
        }

        return permissionManager.hasPermission(confluenceUser, Permission.VIEW, space);
    }

    @Override
    public boolean userCanExportSpace(String spaceKey) {
        Space space = spaceManager.getSpace(spaceKey);
        return userCanExportSpace(space);
    }

    @Override
    public boolean userCanExportSpace(Space space) {
        ConfluenceUser confluenceUser = AuthenticatedUserThreadLocal.get();

        if (space == null) {
            return false;
        }

        return permissionManager.hasPermission(confluenceUser, Permission.EXPORT, space);
    }
}
