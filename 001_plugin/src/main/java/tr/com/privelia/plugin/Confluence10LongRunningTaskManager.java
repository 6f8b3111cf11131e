/*
 * Hands background tasks to the host's LongRunningTaskManager on Confluence 10, whose start method
 * takes a ConfluenceUser, so the generic User the interface receives is narrowed by a cast before
 * the call.
 */
package tr.com.privelia.plugin;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.longrunning.ConfluenceAbstractLongRunningTask;
import com.atlassian.confluence.util.longrunning.LongRunningTaskManager;
import com.atlassian.user.User;

/**
 * Starts long running tasks on Confluence 10, which takes a ConfluenceUser.
 */
public class Confluence10LongRunningTaskManager implements VersionSpecificLongRunningTaskManager {
    private final LongRunningTaskManager longRunningTaskManager;

    public Confluence10LongRunningTaskManager(LongRunningTaskManager longRunningTaskManager) {
        this.longRunningTaskManager = longRunningTaskManager;
    }

    @Override
    public void startLongRunningTask(User user, ConfluenceAbstractLongRunningTask task) {
        // A User that is not a ConfluenceUser makes this cast throw ClassCastException, while a
        // null user passes the cast unchanged.
        longRunningTaskManager.startLongRunningTask((ConfluenceUser) user, task);
    }
}
