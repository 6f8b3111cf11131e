/*
 * Declares the baseline operations of a Confluence space: loading a stored baseline whole or by
 * page, creating one, deleting it, checking and listing names, summarising, searching, comparing
 * two baselines and building a snapshot of the live space with progress reporting. The parameter
 * builders call it to check names before creation and to load the two sides of a comparison.
 */
package tr.com.privelia.plugin.baseline;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.List;
import java.util.Set;

import tr.com.privelia.plugin.baseline.parameter.BaselineCompareParameterBuilder;
import tr.com.privelia.plugin.baseline.parameter.BaselineCreateParameters;
import tr.com.privelia.plugin.baseline.request.BaselineCreateRequest;
import tr.com.privelia.plugin.dto.Baseline;
import tr.com.privelia.plugin.dto.BaselineCreateResult;
import tr.com.privelia.plugin.dto.BaselineDocument;
import tr.com.privelia.plugin.dto.BaselineDocumentTypeQuery;
import tr.com.privelia.plugin.dto.BaselineSummary;
import tr.com.privelia.plugin.dto.CompareResult;
import tr.com.privelia.plugin.exception.BaselineParameterException;
import tr.com.privelia.plugin.progress.PhasedBaselineProgress;

public interface BaselineService {
    /**
     * Interface fields are implicitly public static final, so every implementation and caller
     * reads the same value, 500.
     */
    int MAX_SEARCH_RESULTS = 500;

    /**
     * The compare builder passes ANY_DOCUMENT and treats a null result as a baseline that does not
     * exist.
     */
    Baseline getBaseline(Space spaceObject, String baselineName, BaselineDocumentTypeQuery query);

    /**
     * Paged variant: pageNumber is the 1-based result page and pageSize is how many records each
     * page holds.
     */
    Baseline getBaseline(Space spaceObject, String name, int pageNumber, int pageSize, BaselineDocumentTypeQuery query);

    /**
     * Creates a baseline with the given parameters.
     *
     * @param params  BaselineCreateParameters
     * @param request BaselineCreateRequest
     * @return BaselineCreateResult
     */
    BaselineCreateResult createBaseline(BaselineCreateParameters params, BaselineCreateRequest request) throws BaselineParameterException;

    /**
     * Starts the baseline creation.
     *
     * @param params  BaselineCreateParameters
     * @param request BaselineCreateRequest
     */
    void startBaselineCreation(BaselineCreateParameters params, BaselineCreateRequest request);

    void deleteBaseline(Space spaceObject, String baselineName);

    /**
     * The create builder calls this with the trimmed name, and only after isBaselineNameTooLong
     * returned false.
     */
    boolean doesBaselineNameExist(Space spaceObject, String baselineName);

    boolean isBaselineNameTooLong(String baselineName);

    List<String> getBaselineNames(Space spaceObject);

    /**
     * The compare builder registers the GET_SPACE_AS_BASELINE phase, sized by the space's page
     * count, before calling this, so the progress passed in already holds that phase.
     */
    Baseline getSpaceAsBaseline(Space spaceObject, PhasedBaselineProgress baselineProgress);

    List<BaselineSummary> getBaselineSummaries(Space spaceObject);

    List<BaselineDocument> searchInBaseline(Baseline baseline, String queryString, BaselineDocumentTypeQuery documentTypeQuery, Set<String> permittedPageIds);

    CompareResult compareBaselines(BaselineCompareParameterBuilder.BaselineCompareParameters baselineCompareParameters);

    Set<String> getPermittedPageIds(ConfluenceUser user, Baseline baseline);
}
