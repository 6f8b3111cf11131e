package tr.com.privelia.plugin.exception;

/**
 * Parameter error raised when the requested space does not exist.
 */
public class SpaceNotFoundException extends BaselineParameterException {

    private static final long serialVersionUID = 246759922460659078L;

    public SpaceNotFoundException() {
        super("space not found");
    }
}
