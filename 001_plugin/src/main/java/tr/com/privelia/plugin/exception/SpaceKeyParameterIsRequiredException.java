package tr.com.privelia.plugin.exception;

/**
 * Parameter error raised when the required spaceKey parameter is absent.
 */
public class SpaceKeyParameterIsRequiredException extends BaselineParameterException {

    private static final long serialVersionUID = 3335037460759223301L;

    public SpaceKeyParameterIsRequiredException () {
        super("spaceKey parameter is required");
    }
}
