package tr.com.privelia.plugin;

import com.atlassian.confluence.spaces.Space;

/**
 * Permission checks that take no user argument, so each one applies to the user the implementation
 * treats as the caller. Every check comes in a space-key form and a Space-object form.
 */
public interface VersionSpecificPermissionService {

    /**
     * Check whether the user has the view permission for the given space key.
     *
     * @param spaceKey Key of the space
     * @return True if user has the view permission
     */
    boolean userCanViewSpace(String spaceKey);

    /**
     * Check whether the user has the view permission for the given spaceObject.
     *
     * @param spaceObject SpaceObject
     * @return True if user has the view permission
     */
    boolean userCanViewSpace(Space spaceObject);

    /**
     * Check whether the user has the export permission for the given space key.
     *
     * @param spaceKey Key of the space
     * @return True if user has the export permission
     */
    boolean userCanExportSpace(String spaceKey);

    /**
     * Check whether the user has the export permission for the given spaceObject.
     *
     * @param spaceObject SpaceObject
     * @return True if user has the export permission
     */
    boolean userCanExportSpace(Space spaceObject);
}
