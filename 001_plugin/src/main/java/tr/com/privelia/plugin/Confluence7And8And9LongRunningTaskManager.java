/*
 * Hands background tasks to the host's LongRunningTaskManager on Confluence 7, 8 and 9, passing
 * the generic User straight through because those versions accept any User.
 */
package tr.com.privelia.plugin;

import com.atlassian.confluence.util.longrunning.ConfluenceAbstractLongRunningTask;
import com.atlassian.confluence.util.longrunning.LongRunningTaskManager;
import com.atlassian.user.User;

/**
 * Starts long running tasks on Confluence 7, 8 and 9, which take any User.
 */
public class Confluence7And8And9LongRunningTaskManager implements VersionSpecificLongRunningTaskManager {
    private final LongRunningTaskManager longRunningTaskManager;

    public Confluence7And8And9LongRunningTaskManager(LongRunningTaskManager longRunningTaskManager) {
        this.longRunningTaskManager = longRunningTaskManager;
    }

    @Override
    public void startLongRunningTask(User user, ConfluenceAbstractLongRunningTask task) {
        // Unlike the Confluence 10 variant, there is no cast here: the user and the task reach the
        // host unchanged.
        longRunningTaskManager.startLongRunningTask(user, task);
    }
}
