/*
 * Parameter error raised when baselineDate is given although creationType is not date-based.
 */
package tr.com.privelia.plugin.exception;

public class BaselineDateCannotBeUsedException extends BaselineParameterException {

    private static final long serialVersionUID = -8995915993877095189L;

    public BaselineDateCannotBeUsedException() {
        super("baselineDate parameter can only be used when creationType = date-based");
    }

}
