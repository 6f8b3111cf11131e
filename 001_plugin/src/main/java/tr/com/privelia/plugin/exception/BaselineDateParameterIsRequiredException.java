/*
 * Parameter error raised when the required baselineDate parameter is absent.
 */
package tr.com.privelia.plugin.exception;

public class BaselineDateParameterIsRequiredException extends BaselineParameterException {

    private static final long serialVersionUID = -5015234742200058247L;

    public BaselineDateParameterIsRequiredException() {
        super("baselineDate parameter is required");
    }

}
