package tr.com.privelia.plugin.exception;

/**
 * Parameter error raised when a baseline request selects no page.
 */
public class NoPageSelectedException extends BaselineParameterException {

    private static final long serialVersionUID = 6534037610958739429L;

    public NoPageSelectedException() {
        super("You must select at least one page.");
    }

}
