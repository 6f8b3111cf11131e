package tr.com.privelia.plugin;

import com.atlassian.confluence.util.longrunning.ConfluenceAbstractLongRunningTask;
import com.atlassian.user.User;

/**
 * VersionSpecificLongRunningTaskManager starts background tasks on Confluence's
 * LongRunningTaskManager in the form the running Confluence version accepts.
 */
public interface VersionSpecificLongRunningTaskManager {

    /**
     * Starts the given task in the background as the given user.
     *
     * @param user User the task runs as
     * @param task Task to run
     */
    void startLongRunningTask(User user, ConfluenceAbstractLongRunningTask task);
}
