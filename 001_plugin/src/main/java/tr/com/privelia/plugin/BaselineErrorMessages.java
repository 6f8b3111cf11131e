/*
 * Holds fixed error message texts as public string constants, so callers share one wording for
 * each failure instead of repeating the literal.
 */
package tr.com.privelia.plugin;

public class BaselineErrorMessages {

	/**
	 * The private constructor keeps the class from being instantiated; it serves only as a holder
	 * for the static constants.
	 */
	private BaselineErrorMessages() {}
	
	/**
	 * Most texts in this group are short lowercase phrases naming a parameter or condition, while
	 * the last three are full sentences with a capital and a full stop.
	 */
	public static final String COMPARE_INVALID_BASELINES = "invalid baselines";
	public static final String BASELINE_NAME_EXISTS = "baseline name already exists";
	public static final String BASELINE_NAME_PARAMETER_IS_REQUIRED = "baseline-name parameter is required";
	public static final String BASELINE_DATE_PARAMETER_IS_REQUIRED = "baseline-date parameter is required";
	public static final String INVALID_BASELINE_DATE = "invalid date";
	public static final String SPACE_KEY_PARAMETER_IS_REQUIRED = "space-key parameter is required";
	public static final String SPACE_NOT_FOUND = "space not found";
	public static final String SELECT_ALL_PAGES_PARAMETER_NOT_BOOLEAN = "selectAllPages parameter must be true or false";
	/**
	 * These two texts, and the one for both lists being empty, state the same rule: page lists
	 * apply only when selectAllPages is false.
	 */
	public static final String FULLY_SELECTED_PAGES_CANNOT_BE_USED = "fullySelectedPages can be used only when selectAllPages = false";
	public static final String PARTIALLY_SELECTED_PAGES_CANNOT_BE_USED = "partiallySelectedPages can be used only when selectAllPages = false";
	public static final String INVALID_OPERATION_ID = "invalid operationId";
	public static final String OPERATION_ID_EXISTS = "operationId already exists";
	public static final String UNAUTHORIZED_USER = "unauthorized user";
	public static final String UNEXPECTED_ERROR = "an unexpected error has occurred";
	public static final String BASELINE_NOT_FOUND = "baseline not found";
	public static final String READ_ONLY_MODE_ENABLE = "Read-only mode is enabled. You cannot create baseline right now.";
	public static final String LICENCE_EXPIRED = "Your Baselines for Confluence license has expired.";
	public static final String UNAUTHORIZED_OPERATION = "You are not authorized for this operation.";
	
	/**
	 * The text names date-based and version-based as the only valid creation-type values; the last
	 * texts in the class tie selectAllPages and baseline-date to date-based.
	 */
	public static final String INVALID_BASELINE_CREATION_TYPE = "creation-type parameter not valid. Valid values are date-based and version-based";
	public static final String NO_PAGE_SELECTED = "You must select at least one page.";
	public static final String DUPLICATE_PAGE_SELECTION_WITH_DIFFERENT_VERSIONS = "duplicate page selection with different versions";
	public static final String INVALID_FULLY_SELECTED_PAGES_PARAMETER = "invalid fullySelectedPages parameter";
	public static final String INVALID_PARTIALLY_SELECTED_PAGES_PARAMETER = "invalid partiallySelectedPages parameter";
	public static final String SELECT_ALL_PAGES_CANNOT_BE_USED = "selectAllPages parameter can only be used when creation-type = date-based";
	public static final String DATE_PARAMETER_CANNOT_BE_USED = "baseline-date parameter can only be used when creation-type = date-based";
	public static final String BOTH_EMPTY_SELECTED_PAGES = "fullySelectedPages and partiallySelectedPages parameters cannot be empty same time when selectAllPages = false";
}
