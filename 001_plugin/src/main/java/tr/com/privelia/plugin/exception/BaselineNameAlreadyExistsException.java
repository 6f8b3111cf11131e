/*
 * Parameter error raised when a new baseline's name is already taken.
 */
package tr.com.privelia.plugin.exception;

public class BaselineNameAlreadyExistsException extends BaselineParameterException {

    private static final long serialVersionUID = -1126832149346787479L;

    public BaselineNameAlreadyExistsException() {
        super("baseline name already exists");
    }
}
