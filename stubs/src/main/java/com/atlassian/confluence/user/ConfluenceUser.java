// Stands in for Confluence's ConfluenceUser so the app can run here.
package com.atlassian.confluence.user;

import com.atlassian.user.User;

public interface ConfluenceUser extends User {
}
