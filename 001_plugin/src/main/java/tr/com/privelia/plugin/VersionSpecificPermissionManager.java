package tr.com.privelia.plugin;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;

import java.util.List;

/**
 * VersionSpecificPermissionManager handles the implementation of the permission checks used in plugin.
 */
public interface VersionSpecificPermissionManager {

    /**
     * Checks whether the given user has the given {@link com.atlassian.confluence.security.Permission}
     * in the given {@link com.atlassian.confluence.spaces.Space}.
     *
     * @param userToRunAs User
     * @param permission  Permission
     * @param space       Space
     * @return True if user has permission for given space
     */
    boolean hasPermission(Object userToRunAs, Permission permission, Space space);

    /**
     * Get filtered pages list.
     *
     * @param user User
     * @param permission Permission
     * @param pages List of pages
     * @return Filtered pages
     */
    List<Page> getPermittedEntities(Object user, Permission permission,
                                    List<Page> pages);

    /**
     * Checks whether the given user is a Confluence administrator
     *
     * @param user User
     * @return True if user is a Confluence administrator
     */
    boolean isConfluenceAdministrator(Object user);

    /**
     * Checks whether the given user has the given {@link com.atlassian.confluence.security.Permission}
     * in the given {@link com.atlassian.confluence.pages.AbstractPage}.
     *
     * @param userToRunAs User
     * @param permission  Permission
     * @param page        AbstractPage
     * @return True if user has permission for given page
     */
    boolean hasPermission(Object userToRunAs, Permission permission,
                          AbstractPage page);

    /**
     * Gives callers the Confluence PermissionManager itself, for checks the methods above do not
     * cover. The user arguments above are typed as Object rather than a Confluence user type, so
     * the accepted form is up to the implementation.
     */
    PermissionManager getPermissionManager();
}
