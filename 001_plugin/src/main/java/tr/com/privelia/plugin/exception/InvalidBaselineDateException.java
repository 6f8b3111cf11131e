package tr.com.privelia.plugin.exception;

/**
 * Parameter error raised when a supplied baseline date is invalid.
 */
public class InvalidBaselineDateException extends BaselineParameterException {

    private static final long serialVersionUID = 113339673378896588L;

    public InvalidBaselineDateException() {
        super("invalid date");
    }

}
