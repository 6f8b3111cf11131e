package tr.com.privelia.plugin.dto;

import java.util.List;

/**
 * The outcome of a baseline creation: the baseline and the collectors' warnings.
 */
public class BaselineCreateResult {

    private final Baseline baseline;
    private final List<String> warnings;

    public BaselineCreateResult(Baseline baseline, List<String> warnings) {
        this.baseline = baseline;
        this.warnings = warnings;
    }

    public String getSuccessMessage() {
        return "Baseline \"" + baseline.getName() + "\" has been created.";
    }

    public List<String> getWarnings() {
        return warnings;
    }
}
