// Stands in for Confluence's BootstrapManager so the app can run here.
package com.atlassian.confluence.setup;

import java.io.File;

public interface BootstrapManager {

    File getLocalHome();

    File getSharedHome();

    /**
     * A folder path set under this key, or null.
     */
    String getFilePathProperty(String key);
}
