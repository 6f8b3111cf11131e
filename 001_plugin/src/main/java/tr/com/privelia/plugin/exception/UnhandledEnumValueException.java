package tr.com.privelia.plugin.exception;

/**
 * Extends Exception directly, so catching BaselineException does not catch it.
 */
public class UnhandledEnumValueException extends Exception {

    public UnhandledEnumValueException() {
        super("unhandled enum value");
    }

}
