/*
 * Declares space view checks for the current user, added on top of the version-specific permission
 * contract that this interface extends.
 */
package tr.com.privelia.plugin.services;

import com.atlassian.confluence.spaces.Space;

import tr.com.privelia.plugin.VersionSpecificPermissionService;

public interface PermissionService extends VersionSpecificPermissionService {

    boolean userCanViewSpace(String spaceKey);

    boolean userCanViewSpace(Space space);

}
