/*
 * Wraps the given LongRunningTaskManager in the implementation for the running Confluence release.
 * The choice rests on the leading characters of the version string that GeneralUtil reports.
 */
package tr.com.privelia.plugin.manager;

import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.longrunning.LongRunningTaskManager;

import tr.com.privelia.plugin.Confluence10LongRunningTaskManager;
import tr.com.privelia.plugin.Confluence7And8And9LongRunningTaskManager;
import tr.com.privelia.plugin.VersionSpecificLongRunningTaskManager;

public class LongRunningTaskManagerFactory {
    public static VersionSpecificLongRunningTaskManager getLongRunningTaskManager(LongRunningTaskManager longRunningTaskManager) {
        String version = GeneralUtil.getVersionNumber();
        // A version such as "10.2.1" gets the Confluence 10 wrapper, while "9.5.0", "8.9.0" or
        // "7.19.0" fall through to the shared wrapper below.
        if (version.startsWith("10")){
            return new Confluence10LongRunningTaskManager(longRunningTaskManager);
        }
        return new Confluence7And8And9LongRunningTaskManager(longRunningTaskManager);
    }
}
