/*
 * Abstract branch for request-parameter validation errors. Catching it separates those errors from
 * other BaselineException types, such as the PDF export limit.
 */
package tr.com.privelia.plugin.exception;

public abstract class BaselineParameterException extends BaselineException {
    private static final long serialVersionUID = 9198766062158445038L;

    public BaselineParameterException(String message) {
        super(message);
    }

    public BaselineParameterException(Throwable cause) {
        super(cause);
    }

    public BaselineParameterException(String message, Throwable cause) {
        super(message, cause);
    }

}
