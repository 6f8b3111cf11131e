/*
 * Holds the baseline name, space name and start time of one baseline PDF export, together with the
 * progress meter of the task that runs it.
 */
package tr.com.privelia.plugin.export;

import com.atlassian.core.util.ProgressMeter;

public class BaselinePdfExportProcess {

    private ProgressMeter progressMeter;
    private final String baselineName;
    private final String spaceName;
    private final long timestamp;

    public BaselinePdfExportProcess(String baselineName, String spaceName, long timestamp) {
        this.baselineName = baselineName;
        this.spaceName = spaceName;
        this.timestamp = timestamp;
    }

    public ProgressMeter getProgressMeter() {
        return progressMeter;
    }

    public String getBaselineName() {
        return baselineName;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setProgressMeter(ProgressMeter progressMeter) {
        // Only the first meter is kept, and later calls are ignored, so a process stays tied to
        // the task that first attached to it.
        if (this.progressMeter == null) {
            this.progressMeter = progressMeter;
        }
    }
}
