/*
 * Parameter error raised when the requested baseline does not exist.
 */
package tr.com.privelia.plugin.exception;

public class BaselineNotFoundException extends BaselineParameterException {

    private static final long serialVersionUID = -4323105269214586202L;

    public BaselineNotFoundException() {
        super("baseline not found");
    }

}
