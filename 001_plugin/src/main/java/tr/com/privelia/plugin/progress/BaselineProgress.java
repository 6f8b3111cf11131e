/*
 * Contract for a tracked operation's percentage, completion, failure flag and start time.
 */
package tr.com.privelia.plugin.progress;

public interface BaselineProgress {

    int getCurrentPercentage();

    void setCompleted();

    long getStartTime();

    void setFailed();

    boolean isFailed();

}
