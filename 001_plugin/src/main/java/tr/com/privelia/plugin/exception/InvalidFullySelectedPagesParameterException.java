package tr.com.privelia.plugin.exception;

/**
 * Parameter error raised when the fullySelectedPages parameter is malformed.
 */
public class InvalidFullySelectedPagesParameterException extends BaselineParameterException {

    private static final long serialVersionUID = 4075513386624528535L;

    public InvalidFullySelectedPagesParameterException() {
        super("invalid fullySelectedPages parameter");
    }

}
