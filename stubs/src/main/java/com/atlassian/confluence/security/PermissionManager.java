// Stands in for Confluence's PermissionManager so the app can run here.
package com.atlassian.confluence.security;

import com.atlassian.user.User;

import java.util.List;

public interface PermissionManager {

    /**
     * Whether the user (null when anonymous) holds the permission on a space or on a page's space.
     */
    boolean hasPermission(User user, Permission permission, Object target);

    boolean isConfluenceAdministrator(User user);

    /**
     * The entities on which the user holds the permission, in their order.
     */
    <T> List<T> getPermittedEntities(User user, Permission permission, List<? extends T> entities);
}
