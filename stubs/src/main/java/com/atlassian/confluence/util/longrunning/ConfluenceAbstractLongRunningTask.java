// Stands in for Confluence's ConfluenceAbstractLongRunningTask so the app can run here.
package com.atlassian.confluence.util.longrunning;

import com.atlassian.core.task.longrunning.LongRunningTask;
import com.atlassian.core.util.ProgressMeter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A background task with a progress meter, made before the subclass's constructor runs.
 */
public abstract class ConfluenceAbstractLongRunningTask implements LongRunningTask {

    private static final Logger log = LoggerFactory.getLogger(ConfluenceAbstractLongRunningTask.class);

    protected ProgressMeter progress = new ProgressMeter();

    protected abstract void runInternal();

    @Override
    public String getNameKey() {
        return getClass().getName();
    }

    /**
     * What the task manager calls on its thread.
     */
    @Override
    public void run() {
        try {
            runInternal();
        } catch (RuntimeException e) {
            log.error("Long running task {} failed.", getName(), e);
            progress.setStatus(e.getMessage());
            progress.setCompletedSuccessfully(false);
        }
    }
}
