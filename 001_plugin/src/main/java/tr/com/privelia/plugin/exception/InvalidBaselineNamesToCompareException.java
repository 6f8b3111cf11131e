package tr.com.privelia.plugin.exception;

/**
 * Parameter error raised when the baselines named for a comparison are invalid.
 */
public class InvalidBaselineNamesToCompareException extends BaselineParameterException {

    private static final long serialVersionUID = 1259250255158124178L;

    public InvalidBaselineNamesToCompareException() {
        super("invalid baselines");
    }

}
