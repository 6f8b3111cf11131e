package tr.com.privelia.plugin.exception;

/**
 * Parameter error raised when the same page is selected more than once with different versions.
 */
public class DuplicatePageSelectionWithNonMatchingVersionsException extends BaselineParameterException {

    private static final long serialVersionUID = 4532872459762142544L;

    public DuplicatePageSelectionWithNonMatchingVersionsException() {
        super("duplicate page selection with different versions");
    }

}
