/*
 * Parameter error raised when a baseline name exceeds the permitted length.
 */
package tr.com.privelia.plugin.exception;

public class BaselineNameTooLongException extends BaselineParameterException {

    private static final long serialVersionUID = -1897399257679974932L;

    public BaselineNameTooLongException() {
        super("baseline name is too long");
    }

}
