// Stands in for Confluence's LongRunningTaskManager so the app can run here.
package com.atlassian.confluence.util.longrunning;

import com.atlassian.core.task.longrunning.LongRunningTask;
import com.atlassian.user.User;

public interface LongRunningTaskManager {

    /**
     * Runs the task on a background thread as this user.
     */
    void startLongRunningTask(User user, LongRunningTask task);
}
