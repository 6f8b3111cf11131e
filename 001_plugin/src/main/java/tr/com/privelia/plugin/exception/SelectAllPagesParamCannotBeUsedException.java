package tr.com.privelia.plugin.exception;

/**
 * Parameter error raised when selectAllPages is given although creationType is not date-based.
 */
public class SelectAllPagesParamCannotBeUsedException extends BaselineParameterException {

    private static final long serialVersionUID = -2758487862820036472L;

    public SelectAllPagesParamCannotBeUsedException() {
        super("selectAllPages parameter can only be used when creationType = date-based");
    }

}
