// Stands in for Confluence's GateKeeper so the app can run here.
package com.atlassian.confluence.security;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.user.User;

import java.util.function.Predicate;

/**
 * Records which user may fetch which download path.
 */
public interface GateKeeper {

    /**
     * Lets the user fetch the path while the predicate holds for them.
     */
    void addKey(String path, User user, Predicate<? super ConfluenceUser> permission);

    /**
     * Lets the user fetch the path.
     */
    default void addKey(String path, User user) {
        addKey(path, user, u -> true);
    }
}
