package tr.com.privelia.plugin.exception;

/**
 * Parameter error raised when the partiallySelectedPages parameter is malformed.
 */
public class InvalidPartiallySelectedPagesParameterException extends BaselineParameterException {

    private static final long serialVersionUID = 2687462946665460592L;

    public InvalidPartiallySelectedPagesParameterException() {
        super("invalid partiallySelectedPages parameter");
    }

}
