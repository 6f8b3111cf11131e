/*
 * Answers view and export checks on a space for the user that AuthenticatedUserThreadLocal holds
 * for the current thread. The key-based overloads resolve the key through SpaceManager and fall
 * into the Space overloads. Both kinds meet in the private hasPermission, which delegates the
 * decision to the version specific permission manager given at construction. The Confluence 10
 * service reuses this path unchanged with its own manager.
 */
package tr.com.privelia.plugin;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

/**
 * Space permission checks for the signed-in user. A space that does not exist, or a key that does
 * not resolve, is never permitted.
 */
public class Confluence7And8And9PermissionService implements VersionSpecificPermissionService {
    private final SpaceManager spaceManager;
    private final VersionSpecificPermissionManager permissionManager;

    public Confluence7And8And9PermissionService(SpaceManager spaceManager,
                                                VersionSpecificPermissionManager permissionManager) {
        this.spaceManager = spaceManager;
        this.permissionManager = permissionManager;
    }

    @Override
    public boolean userCanViewSpace(String spaceKey) {
        return userCanViewSpace(spaceManager.getSpace(spaceKey));
    }

    @Override
    public boolean userCanViewSpace(Space spaceObject) {
        return hasPermission(spaceObject, Permission.VIEW);
    }

    @Override
    public boolean userCanExportSpace(String spaceKey) {
        return userCanExportSpace(spaceManager.getSpace(spaceKey));
    }

    @Override
    public boolean userCanExportSpace(Space spaceObject) {
        return hasPermission(spaceObject, Permission.EXPORT);
    }

    private boolean hasPermission(Space space, Permission permission) {
        // The null test comes first, so a key that getSpace cannot resolve yields false without
        // asking the manager. The user is read at call time, so the answer always concerns whoever
        // is bound to the calling thread.
        return space != null && permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), permission, space);
    }
}
