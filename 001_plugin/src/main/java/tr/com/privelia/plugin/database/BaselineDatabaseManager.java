package tr.com.privelia.plugin.database;

import com.atlassian.confluence.spaces.Space;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import tr.com.privelia.plugin.baseline.request.BaselineCreateRequest;
import tr.com.privelia.plugin.dto.Baseline;
import tr.com.privelia.plugin.dto.BaselineDocumentTypeQuery;
import tr.com.privelia.plugin.dto.BaselineSummary;

/**
 * Database service to manage baselines.
 */
public interface BaselineDatabaseManager {
    /**
     * Returns all baseline names based on the given space.
     *
     * @param space the specified space
     * @return all baseline names
     */
    @Nonnull
    List<String> getAllBaselineNames(@Nonnull Space space);

    /**
     * Returns the specified baseline passed according to given parameters.
     *
     * @param space        space for the baseline
     * @param baselineName the name of the baseline
     * @param pageNumber   the result page number
     * @param pageSize     the size of the result per page
     * @param documentType the filtered document
     * @return The baseline.
     */
    @Nullable
    Baseline getBaseline(@Nonnull Space space, @Nonnull String baselineName, int pageNumber, int pageSize,
                         @Nonnull BaselineDocumentTypeQuery documentType);

    /**
     * Returns the baseline summary based on the given space.
     *
     * @param space the specified space
     * @return the baseline summary based on the given space
     */
    @Nonnull
    List<BaselineSummary> getBaselineSummaries(@Nonnull Space space);

    /**
     * Deletes the baseline from the database.
     *
     * @param space        the space of the baseline
     * @param baselineName the name of the baseline
     */
    void deleteBaseline(@Nonnull Space space, @Nonnull String baselineName);

    /**
     * Saves the baseline to the database.
     *
     * @param space         the space of the baseline
     * @param baseline      the content of the baseline
     * @param createRequest the create request
     */
    void persistBaseline(@Nonnull Space space, @Nonnull Baseline baseline,
                         @Nonnull BaselineCreateRequest createRequest);

    /**
     * Checks if the baseline name is too long.
     *
     * @param baselineName the name of the baseline
     * @return if the name is too long
     */
    boolean isBaselineNameTooLong(@Nonnull String baselineName);
}
