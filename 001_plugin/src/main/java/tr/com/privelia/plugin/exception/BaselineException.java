/*
 * Abstract checked root of the baseline errors. Its three constructors pass a message, a cause, or
 * both straight to Exception.
 */
package tr.com.privelia.plugin.exception;

public abstract class BaselineException extends Exception {
    private static final long serialVersionUID = -8165447581120593162L;

    public BaselineException(String message) {
        super(message);
    }

    public BaselineException(Throwable cause) {
        super(cause);
    }

    public BaselineException(String message, Throwable cause) {
        super(message, cause);
    }
}
