// Stands in for Confluence's UserAccessor so the app can run here.
package com.atlassian.confluence.user;

import com.atlassian.user.Group;
import com.atlassian.user.User;

import java.util.List;

public interface UserAccessor {

    /**
     * Null for an unknown name.
     */
    ConfluenceUser getUserByName(String name);

    List<Group> getGroupsAsList();

    ConfluenceUserPreferences getConfluenceUserPreferences(User user);
}
