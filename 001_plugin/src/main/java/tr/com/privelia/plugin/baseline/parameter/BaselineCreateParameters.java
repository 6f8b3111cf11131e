/*
 * Carries the validated inputs for creating a baseline, as filled in by
 * BaselineCreateParameterBuilder, and lists the request parameter names accepted for creation. The
 * names come in a current camelCase form and a deprecated hyphenated form; the deprecated
 * date-field name has no camelCase counterpart here.
 */
package tr.com.privelia.plugin.baseline.parameter;

import com.atlassian.confluence.spaces.Space;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import tr.com.privelia.plugin.dto.BaselineCreationType;
import tr.com.privelia.plugin.dto.SelectedPage;

public class BaselineCreateParameters {
    /**
     * Null when the request had no operation id.
     */
    private UUID operationId;
    private Space space;
    private BaselineCreationType creationType;
    private String baselineName;
    /**
     * Set by the builder only for DATE_BASED creation and null otherwise.
     */
    private Date baselineDate;
    private String baselineKeyword;
    /**
     * Boxed, so it stays null until set; the builder sets it from the parsed select-all text.
     */
    private Boolean selectAllPages;
    /**
     * Both page lists start empty, so they are not null when select-all is used and the builder
     * leaves them untouched.
     */
    private SelectedPage.SelectedPages partiallySelectedPages = new SelectedPage.SelectedPages();
    private SelectedPage.SelectedPages fullySelectedPages = new SelectedPage.SelectedPages();

    /**
     * Lists all 15 names, 9 current and 6 deprecated. Each call builds a new list, but
     * Arrays.asList makes it fixed-size, so callers cannot add or remove entries.
     */
    public static List<String> getParameterNamesAsList() {
        return Arrays.asList(
                ParameterNames.SPACE_KEY,
                ParameterNames.BASELINE_KEYWORD,
                ParameterNames.BASELINE_DATE,
                ParameterNames.BASELINE_NAME,
                ParameterNames.SELECT_ALL_PAGES,
                ParameterNames.FULLY_SELECTED_PAGES,
                ParameterNames.PARTIALLY_SELECTED_PAGES,
                ParameterNames.OPERATION_ID,
                ParameterNames.CREATION_TYPE,
                ParameterNames.SPACE_KEY_DEPRECATED,
                ParameterNames.BASELINE_NAME_DEPRECATED,
                ParameterNames.DATE_FIELD_DEPRECATED,
                ParameterNames.BASELINE_DATE_DEPRECATED,
                ParameterNames.BASELINE_KEYWORD_DEPRECATED,
                ParameterNames.CREATION_TYPE_DEPRECATED
        );
    }

    public UUID getOperationId() {
        return operationId;
    }

    public void setOperationId(UUID operationId) {
        this.operationId = operationId;
    }

    public Space getSpace() {
        return space;
    }

    public void setSpace(Space space) {
        this.space = space;
    }

    public BaselineCreationType getCreationType() {
        return creationType;
    }

    public void setCreationType(BaselineCreationType creationType) {
        this.creationType = creationType;
    }

    public String getBaselineName() {
        return baselineName;
    }

    public void setBaselineName(String baselineName) {
        this.baselineName = baselineName;
    }

    public Date getBaselineDate() {
        return baselineDate;
    }

    public void setBaselineDate(Date baselineDate) {
        this.baselineDate = baselineDate;
    }

    public String getBaselineKeyword() {
        return baselineKeyword;
    }

    public void setBaselineKeyword(String baselineKeyword) {
        this.baselineKeyword = baselineKeyword;
    }

    /**
     * Returns the boxed value, so a caller that unboxes it needs it to have been set first.
     */
    public Boolean getSelectAllPages() {
        return selectAllPages;
    }

    public void setSelectAllPages(Boolean selectAllPages) {
        this.selectAllPages = selectAllPages;
    }

    public SelectedPage.SelectedPages getPartiallySelectedPages() {
        return partiallySelectedPages;
    }

    public void setPartiallySelectedPages(SelectedPage.SelectedPages partiallySelectedPages) {
        this.partiallySelectedPages = partiallySelectedPages;
    }

    public SelectedPage.SelectedPages getFullySelectedPages() {
        return fullySelectedPages;
    }

    public void setFullySelectedPages(SelectedPage.SelectedPages fullySelectedPages) {
        this.fullySelectedPages = fullySelectedPages;
    }

    /**
     * Request parameter names; each deprecated hyphenated name mirrors a camelCase one except
     * date-field, which has none here.
     */
    public static class ParameterNames {
        public static final String SPACE_KEY = "spaceKey";
        public static final String BASELINE_NAME = "baselineName";
        public static final String BASELINE_DATE = "baselineDate";
        public static final String SELECT_ALL_PAGES = "selectAllPages";
        public static final String FULLY_SELECTED_PAGES = "fullySelectedPages";
        public static final String PARTIALLY_SELECTED_PAGES = "partiallySelectedPages";
        public static final String BASELINE_KEYWORD = "baselineKeyword";
        public static final String OPERATION_ID = "operationId";
        public static final String CREATION_TYPE = "creationType";
        // Deprecated starts
        @Deprecated
        public static final String SPACE_KEY_DEPRECATED = "space-key";
        @Deprecated
        public static final String BASELINE_NAME_DEPRECATED = "baseline-name";
        @Deprecated
        public static final String DATE_FIELD_DEPRECATED = "date-field";
        @Deprecated
        public static final String BASELINE_DATE_DEPRECATED = "baseline-date";
        @Deprecated
        public static final String BASELINE_KEYWORD_DEPRECATED = "baseline-keyword";
        @Deprecated
        public static final String CREATION_TYPE_DEPRECATED = "creation-type";
        // Deprecated ends
    }
}
