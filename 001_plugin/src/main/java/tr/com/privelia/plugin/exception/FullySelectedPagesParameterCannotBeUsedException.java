package tr.com.privelia.plugin.exception;

/**
 * Parameter error raised when fullySelectedPages is given although selectAllPages is not false.
 */
public class FullySelectedPagesParameterCannotBeUsedException extends BaselineParameterException {

    private static final long serialVersionUID = -7205416744292789600L;

    public FullySelectedPagesParameterCannotBeUsedException() {
        super("fullySelectedPages can be used only when selectAllPages = false");
    }

}
