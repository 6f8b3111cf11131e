package tr.com.privelia.plugin;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.ConfluenceUser;

/**
 * Permission checks on Confluence 10, which takes a ConfluenceUser where older versions took any
 * User; the checks themselves are those of the older versions.
 */
public class Confluence10PermissionManager extends Confluence7And8And9PermissionManager {

    public Confluence10PermissionManager(PermissionManager permissionManager) {
        super(permissionManager);
    }

    @Override
    protected ConfluenceUser user(Object user) {
        return (ConfluenceUser) user;
    }
}
