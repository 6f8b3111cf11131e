package tr.com.privelia.plugin.exception;

/**
 * Parameter error raised when creationType is neither date-based nor version-based.
 */
public class InvalidBaselineCreationTypeParameterException extends BaselineParameterException {

    private static final long serialVersionUID = -6895575283506733333L;

    public InvalidBaselineCreationTypeParameterException() {
        super("creationType parameter not valid. Valid values are date-based and version-based");
    }

}
