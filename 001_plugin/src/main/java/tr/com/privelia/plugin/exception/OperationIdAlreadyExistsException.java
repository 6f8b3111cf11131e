package tr.com.privelia.plugin.exception;

/**
 * Parameter error raised when the given operationId is already in use.
 */
public class OperationIdAlreadyExistsException extends BaselineParameterException {

    private static final long serialVersionUID = -7647073124180020187L;

    public OperationIdAlreadyExistsException() {
        super("operationId already exists");
    }

}
