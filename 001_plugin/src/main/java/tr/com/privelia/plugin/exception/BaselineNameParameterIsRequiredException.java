/*
 * Parameter error raised when the required baselineName parameter is absent.
 */
package tr.com.privelia.plugin.exception;

public class BaselineNameParameterIsRequiredException extends BaselineParameterException {

    private static final long serialVersionUID = 8298690557732365320L;

    public BaselineNameParameterIsRequiredException() {
        super("baselineName parameter is required");
    }

}
