// Stands in for Confluence's ImportExportManager so the app can run here.
package com.atlassian.confluence.importexport;

import com.atlassian.confluence.pages.ContentTree;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.user.User;

public interface ImportExportManager {

    /**
     * The tree of the current pages of the space.
     */
    ContentTree getContentTree(User user, Space space);
}
