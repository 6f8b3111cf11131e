package tr.com.privelia.plugin.exception;

/**
 * Parameter error raised when partiallySelectedPages is given although selectAllPages is not
 * false.
 */
public class PartiallySelectedPagesParameterCannotBeUsedException extends BaselineParameterException {

    private static final long serialVersionUID = 8595753734748080419L;

    public PartiallySelectedPagesParameterCannotBeUsedException() {
        super("partiallySelectedPages can be used only when selectAllPages = false");
    }

}
