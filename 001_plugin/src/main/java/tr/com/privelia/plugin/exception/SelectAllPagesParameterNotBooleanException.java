package tr.com.privelia.plugin.exception;

/**
 * Parameter error raised when selectAllPages is neither true nor false.
 */
public class SelectAllPagesParameterNotBooleanException extends BaselineParameterException {

    private static final long serialVersionUID = -4538657777735891697L;

    public SelectAllPagesParameterNotBooleanException() {
        super("selectAllPages parameter must be true or false");
    }

}
