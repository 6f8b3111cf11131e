/*
 * Adapts the host PermissionManager to VersionSpecificPermissionManager, whose methods take the
 * user as a plain Object. Each check first turns that Object into the host's user type through the
 * overridable user(Object) hook, which casts to User here and which a subclass can override to
 * cast to another type. The check then forwards the call unchanged to the wrapped host manager.
 * That manager is also exposed to callers that need the host API directly.
 */
package tr.com.privelia.plugin;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.user.User;

import java.util.List;

/**
 * Permission checks on Confluence 7, 8 and 9, which take any User.
 */
public class Confluence7And8And9PermissionManager implements VersionSpecificPermissionManager {
    private final PermissionManager permissionManager;

    public Confluence7And8And9PermissionManager(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    /**
     * The user argument in the form the running Confluence takes.
     */
    protected User user(Object user) {
        // Any argument that is not a User makes this cast throw ClassCastException, and null
        // passes through as null.
        return (User) user;
    }

    @Override
    public boolean hasPermission(Object userToRunAs, Permission permission, Space space) {
        // The space and page overloads differ only in which host overload receives the call, and
        // the decision itself is entirely the host's.
        return permissionManager.hasPermission(user(userToRunAs), permission, space);
    }

    @Override
    public List<Page> getPermittedEntities(Object user, Permission permission, List<Page> pages) {
        // Returns whatever list the host manager gives back as permitted, with no filtering or
        // copying here.
        return permissionManager.getPermittedEntities(user(user), permission, pages);
    }

    @Override
    public boolean isConfluenceAdministrator(Object user) {
        return permissionManager.isConfluenceAdministrator(user(user));
    }

    @Override
    public boolean hasPermission(Object userToRunAs, Permission permission, AbstractPage page) {
        return permissionManager.hasPermission(user(userToRunAs), permission, page);
    }

    @Override
    public PermissionManager getPermissionManager() {
        return permissionManager;
    }
}
