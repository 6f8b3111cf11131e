package tr.com.privelia.plugin;

import com.atlassian.confluence.spaces.SpaceManager;

/**
 * Space permission checks for the signed-in user on Confluence 10. What differs from older
 * versions lies in the version specific permission manager it is given.
 */
public class Confluence10PermissionService extends Confluence7And8And9PermissionService {

    public Confluence10PermissionService(SpaceManager spaceManager,
                                         VersionSpecificPermissionManager permissionManager) {
        super(spaceManager, permissionManager);
    }
}
