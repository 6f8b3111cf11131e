/*
 * Turns a BaselineCreateRequest into BaselineCreateParameters, validating one field at a time and
 * throwing a specific BaselineParameterException subclass at the first problem. The steps in build
 * depend on each other. The space must be set before the name's uniqueness is checked in it, the
 * creation type before the date and select-all rules, and the select-all flag before the page
 * lists. Each step writes its result into the single parameters object that build returns.
 */
package tr.com.privelia.plugin.baseline.parameter;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

import tr.com.privelia.plugin.ServiceAccessor;
import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.baseline.request.BaselineCreateRequest;
import tr.com.privelia.plugin.dto.BaselineCreationType;
import tr.com.privelia.plugin.dto.SelectedPage;
import tr.com.privelia.plugin.exception.BaselineDateCannotBeUsedException;
import tr.com.privelia.plugin.exception.BaselineDateParameterIsRequiredException;
import tr.com.privelia.plugin.exception.BaselineNameAlreadyExistsException;
import tr.com.privelia.plugin.exception.BaselineNameParameterIsRequiredException;
import tr.com.privelia.plugin.exception.BaselineNameTooLongException;
import tr.com.privelia.plugin.exception.BaselineParameterException;
import tr.com.privelia.plugin.exception.FullySelectedPagesParameterCannotBeUsedException;
import tr.com.privelia.plugin.exception.InvalidBaselineCreationTypeParameterException;
import tr.com.privelia.plugin.exception.InvalidBaselineDateException;
import tr.com.privelia.plugin.exception.InvalidFullySelectedPagesParameterException;
import tr.com.privelia.plugin.exception.InvalidPartiallySelectedPagesParameterException;
import tr.com.privelia.plugin.exception.NoPageSelectedException;
import tr.com.privelia.plugin.exception.PartiallySelectedPagesParameterCannotBeUsedException;
import tr.com.privelia.plugin.exception.SelectAllPagesParamCannotBeUsedException;
import tr.com.privelia.plugin.exception.SelectAllPagesParameterNotBooleanException;
import tr.com.privelia.plugin.utils.Utils;

public class BaselineCreateParameterBuilder extends BaselineParameterBuilder {
    private final BaselineCreateRequest createRequest;

    /**
     * Created once in the constructor and filled in by the build steps; build returns this same
     * instance.
     */
    private final BaselineCreateParameters parameters;

    /**
     * The operation id and space key come from the request and are validated by the base class.
     */
    public BaselineCreateParameterBuilder(BaselineCreateRequest createRequest) {
        super(createRequest.getOperationId(), createRequest.getSpaceKey());
        this.createRequest = createRequest;
        this.parameters = new BaselineCreateParameters();
    }

    public BaselineCreateParameters build() throws BaselineParameterException {
        parameters.setOperationId(validateOperationId());
        parameters.setSpace(validateSpace());
        buildBaselineName();
        buildCreationType();
        buildBaselineDate();
        buildSelectAllPages();
        buildSelectedPages();
        buildBaselineKeywords();
        return parameters;
    }

    /**
     * A missing keyword becomes an empty string and any other value is trimmed, so " Q3 " becomes
     * "Q3".
     */
    private void buildBaselineKeywords() {
        parameters.setBaselineKeyword(Objects.isNull(createRequest.getBaselineKeyword()) ? ""
                : createRequest.getBaselineKeyword().trim());
    }

    /**
     * Selecting all pages is allowed only for DATE_BASED creation and excludes both page lists,
     * which then keep their empty defaults. Otherwise at least one list must be non-empty;
     * Spring's CollectionUtils.isEmpty counts null as empty.
     */
    private void buildSelectedPages() throws BaselineParameterException {
        List<SelectedPage> partiallySelectedPagesParam = createRequest.getPartiallySelectedPages();
        List<SelectedPage> fullySelectedPagesParam = createRequest.getFullySelectedPages();
        // Unboxes the Boolean set by buildSelectAllPages; running that step first keeps it
        // non-null here.
        if (parameters.getSelectAllPages()) {
            if (!BaselineCreationType.DATE_BASED.equals(parameters.getCreationType())) {
                // Select all pages parameter can only be used with date based creation
                throw new SelectAllPagesParamCannotBeUsedException();
            } else if (!CollectionUtils.isEmpty(partiallySelectedPagesParam)) {
                // Partially selected pages parameter cannot be used with select all pages parameter
                throw new PartiallySelectedPagesParameterCannotBeUsedException();
            } else if (!CollectionUtils.isEmpty(fullySelectedPagesParam)) {
                // Fully selected pages parameter cannot be used with select all pages parameter
                throw new FullySelectedPagesParameterCannotBeUsedException();
            }
        } else {
            if (CollectionUtils.isEmpty(partiallySelectedPagesParam) && CollectionUtils.isEmpty(fullySelectedPagesParam)) {
                // At least one of the selected pages settings must be provided
                throw new NoPageSelectedException();
            }
            if (!CollectionUtils.isEmpty(partiallySelectedPagesParam)) {
                // Every id is checked before anything is stored, so one invalid id rejects the
                // whole list and parameters keep their previous value.
                SelectedPage.SelectedPages partiallySelectedPages = new SelectedPage.SelectedPages();
                for (SelectedPage partiallySelectedPage : partiallySelectedPagesParam) {
                    if (!Utils.isSelectedPageValid(partiallySelectedPage.getId())) {
                        throw new InvalidPartiallySelectedPagesParameterException();
                    }
                }
                partiallySelectedPages.addAll(partiallySelectedPagesParam);
                parameters.setPartiallySelectedPages(partiallySelectedPages);
            }
            if (!CollectionUtils.isEmpty(fullySelectedPagesParam)) {
                SelectedPage.SelectedPages fullySelectedPages = new SelectedPage.SelectedPages();
                for (SelectedPage fullySelectedPage : fullySelectedPagesParam) {
                    if (!Utils.isSelectedPageValid(fullySelectedPage.getId())) {
                        throw new InvalidFullySelectedPagesParameterException();
                    }
                }
                fullySelectedPages.addAll(fullySelectedPagesParam);
                parameters.setFullySelectedPages(fullySelectedPages);
            }
        }
    }

    /**
     * A missing value defaults to "false", and the text is trimmed. It is checked before parsing
     * because Boolean.parseBoolean maps any text other than a case-insensitive "true" to false
     * without error.
     */
    private void buildSelectAllPages() throws BaselineParameterException {
        String selectAllPagesParam = Optional.ofNullable(createRequest.getSelectAllPages()).orElse(Boolean.FALSE.toString()).trim();
        if (!Utils.isValidSelectAllPagesBoolean(selectAllPagesParam)) {
            throw new SelectAllPagesParameterNotBooleanException();
        }
        boolean selectAllPages = Boolean.parseBoolean(selectAllPagesParam);
        parameters.setSelectAllPages(selectAllPages);
    }

    /**
     * The request's baselineDate is preferred, and the date field is the fallback when
     * baselineDate is blank. DATE_BASED creation needs a value the date service can convert, and a
     * null conversion result fails. Any other creation type rejects a supplied value. Because that
     * test compares against "" and does not check for blank text, a whitespace-only value left
     * after the fallback, such as " ", is still rejected.
     */
    private void buildBaselineDate() throws BaselineParameterException {
        String baselineDateParam = createRequest.getBaselineDate();
        if (StringUtils.isBlank(baselineDateParam)) {
            baselineDateParam = createRequest.getDateField();
        }
        if (BaselineCreationType.DATE_BASED.equals(parameters.getCreationType())) {
            if (StringUtils.isBlank(baselineDateParam)) {
                throw new BaselineDateParameterIsRequiredException();
            } else {
                Date baselineDate = ServiceAccessor.getDateService().convertToServerDate(baselineDateParam.trim());
                if (Objects.isNull(baselineDate)) {
                    throw new InvalidBaselineDateException();
                }
                parameters.setBaselineDate(baselineDate);
            }
        } else if (baselineDateParam != null && !baselineDateParam.equals("")) {
            throw new BaselineDateCannotBeUsedException();
        }
    }

    /**
     * Blank text fails at once; any exception from BaselineCreationType.getValue is replaced by
     * the same InvalidBaselineCreationTypeParameterException, dropping the cause.
     */
    private void buildCreationType() throws BaselineParameterException {
        String creationTypeParam = this.createRequest.getCreationType();
        if (StringUtils.isBlank(creationTypeParam)) {
            throw new InvalidBaselineCreationTypeParameterException();
        }
        try {
            BaselineCreationType creationType = BaselineCreationType.getValue(creationTypeParam);
            parameters.setCreationType(creationType);
        } catch (Exception e) {
            throw new InvalidBaselineCreationTypeParameterException();
        }
    }

    /**
     * Name checks use the trimmed text, so " Q3 " is checked for length and uniqueness as "Q3".
     * The uniqueness check reads the space from parameters, so validateSpace must have run first.
     */
    private void buildBaselineName() throws BaselineParameterException {
        String baselineNameParam = this.createRequest.getBaselineName();
        if (StringUtils.isBlank(baselineNameParam)) {
            throw new BaselineNameParameterIsRequiredException();
        }
        String trimmedBaselineName = baselineNameParam.trim();
        BaselineService baselineService = ServiceAccessor.getBaselineService();
        if (baselineService.isBaselineNameTooLong(trimmedBaselineName)) {
            throw new BaselineNameTooLongException();
        }
        if (baselineService.doesBaselineNameExist(parameters.getSpace(), trimmedBaselineName)) {
            throw new BaselineNameAlreadyExistsException();
        }
        parameters.setBaselineName(trimmedBaselineName);
    }
}
