// Stands in for Confluence's GroupManager so the app can run here.
package com.atlassian.user;

import com.atlassian.user.search.page.Pager;

public interface GroupManager {

    /**
     * The groups that the user belongs to; none for a null user.
     */
    Pager<Group> getGroups(User user) throws EntityException;
}
