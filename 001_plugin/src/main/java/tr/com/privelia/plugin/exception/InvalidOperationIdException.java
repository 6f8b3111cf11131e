package tr.com.privelia.plugin.exception;

/**
 * Parameter error for a bad operationId. Both constructors use the same message; the second also
 * keeps the underlying cause.
 */
public class InvalidOperationIdException extends BaselineParameterException {

    private static final long serialVersionUID = -4315300226276009483L;

    public InvalidOperationIdException() {
        super("invalid operationId");
    }

    public InvalidOperationIdException(Throwable cause) {
        super("invalid operationId", cause);
    }
}
