// Stands in for Confluence's LongRunningTask so the app can run here.
package com.atlassian.core.task.longrunning;

/**
 * A task that the host runs in the background.
 */
public interface LongRunningTask extends Runnable {

    String getName();

    String getNameKey();
}
