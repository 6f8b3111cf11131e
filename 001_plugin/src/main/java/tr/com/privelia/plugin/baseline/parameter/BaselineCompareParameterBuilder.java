/*
 * Validates a request to compare baselines of one space and resolves it into two loaded baselines
 * plus a progress object. build runs the shared operation-id and space checks, checks the selected
 * names, then loads the baselines while registering weighted progress phases. One name compares
 * that stored baseline with the current space, and two names compare two stored baselines. Before
 * returning, stored page ids are rewritten to the id of each live page's original version.
 */
package tr.com.privelia.plugin.baseline.parameter;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;

import java.util.List;
import java.util.UUID;

import tr.com.privelia.plugin.ServiceAccessor;
import tr.com.privelia.plugin.dto.Baseline;
import tr.com.privelia.plugin.dto.BaselineDocumentTypeQuery;
import tr.com.privelia.plugin.dto.BaselinePage;
import tr.com.privelia.plugin.exception.BaselineNotFoundException;
import tr.com.privelia.plugin.exception.BaselineParameterException;
import tr.com.privelia.plugin.exception.InvalidBaselineNamesToCompareException;
import tr.com.privelia.plugin.progress.BaselineProgressPhaseType;
import tr.com.privelia.plugin.progress.BaselineProgressTracker;
import tr.com.privelia.plugin.progress.PhasedBaselineProgress;

public class BaselineCompareParameterBuilder extends BaselineParameterBuilder {
    /**
     * Holds one or two baseline names; with one, the stored baseline is compared against the space
     * as it is now.
     */
    private String[] selectedBaselinesParam;

    public BaselineCompareParameterBuilder(String operationIdParam, String spaceKeyParam, String[] selectedBaselinesParam) {
        super(operationIdParam, spaceKeyParam);
        this.selectedBaselinesParam = selectedBaselinesParam;
    }

    /**
     * baselines[0] becomes baseline1 and baselines[1] becomes baseline2; when one name was given,
     * baseline1 is the live space snapshot and baseline2 is the stored baseline.
     */
    public BaselineCompareParameters build() throws BaselineParameterException {
        UUID operationId = validateOperationId();
        PhasedBaselineProgress baselineProgress = generateProgress(operationId);
        Space space = validateSpace();
        validateSelectedBaselineNames(selectedBaselinesParam);
        Baseline[] baselines = validateBaselines(space, baselineProgress);
        return new BaselineCompareParameters(baselines[0], baselines[1], baselineProgress);
    }

    /**
     * Accepts exactly one non-null name, or two non-null names that differ; a null, empty or
     * longer array fails. The check uses case-sensitive String.equals, so {"Q1","Q1"} is rejected
     * but {"Q1","q1"} passes.
     */
    private void validateSelectedBaselineNames(String[] selectedBaselinesParam) throws BaselineParameterException {
        if (selectedBaselinesParam == null || selectedBaselinesParam.length <= 0 || selectedBaselinesParam.length > 2) {
            throw new InvalidBaselineNamesToCompareException();
        } else if (selectedBaselinesParam.length == 1) {
            if (selectedBaselinesParam[0] == null) {
                throw new InvalidBaselineNamesToCompareException();
            }
        } else if (selectedBaselinesParam[0] == null
                || selectedBaselinesParam[1] == null
                || selectedBaselinesParam[0].equals(selectedBaselinesParam[1])) {
            throw new InvalidBaselineNamesToCompareException();
        }
    }

    /**
     * The progress is always returned, but it is registered with BaselineProgressTracker only when
     * an operation id was supplied; with a blank id it is not registered under any id.
     */
    private PhasedBaselineProgress generateProgress(UUID operationId) {
        PhasedBaselineProgress baselineProgress = new PhasedBaselineProgress();
        if (operationId != null) {
            BaselineProgressTracker.addProgress(operationId, baselineProgress);
        }
        return baselineProgress;
    }

    /**
     * Phase weights add up to 100 in both branches: 5+50+35+5+5 when comparing with the live
     * space, and 5+5+80+5+5 for two stored baselines. A phase's last argument is never below 1,
     * because a page count of zero is raised to 1, which matches the single tick
     * fixBaselinePageIds sends for a baseline without pages.
     */
    private Baseline[] validateBaselines(Space space, PhasedBaselineProgress baselineProgress) throws BaselineParameterException {
        Baseline baseline1;
        Baseline baseline2;
        baselineProgress.addPhase(BaselineProgressPhaseType.GET_BASELINE_1_FROM_DATABASE, 5, 1);
        baseline1 = ServiceAccessor.getBaselineService().getBaseline(space, selectedBaselinesParam[0], BaselineDocumentTypeQuery.ANY_DOCUMENT);
        baselineProgress.tick(BaselineProgressPhaseType.GET_BASELINE_1_FROM_DATABASE);
        if (baseline1 == null) {
            throw new BaselineNotFoundException();
        }
        boolean compareWithLatest = selectedBaselinesParam.length == 1;
        // With one name the roles swap: the loaded baseline moves to baseline2 and the live space
        // snapshot becomes baseline1, and only baseline2 gets its page ids fixed.
        if (compareWithLatest) {
            int pageCountOfSpace = ServiceAccessor.getPageManager().getPages(space, true).size();
            baselineProgress.addPhase(BaselineProgressPhaseType.GET_SPACE_AS_BASELINE, 50, pageCountOfSpace > 0 ? pageCountOfSpace : 1);
            baseline2 = baseline1;
            baseline1 = ServiceAccessor.getBaselineService().getSpaceAsBaseline(space, baselineProgress);
            int baseline2PageCount = baseline2.getTotalPageCount();
            baselineProgress.addPhase(BaselineProgressPhaseType.FIX_BASELINE_PAGE_IDS, 35, baseline2PageCount > 0 ? baseline2PageCount : 1);
        } else {
            baselineProgress.addPhase(BaselineProgressPhaseType.GET_BASELINE_2_FROM_DATABASE, 5, 1);
            baseline2 = ServiceAccessor.getBaselineService().getBaseline(space, selectedBaselinesParam[1], BaselineDocumentTypeQuery.ANY_DOCUMENT);
            baselineProgress.tick(BaselineProgressPhaseType.GET_BASELINE_2_FROM_DATABASE);
            if (baseline2 == null) {
                throw new BaselineNotFoundException();
            }
            // The fix phase covers both baselines, so two baselines with 120 and 80 pages give it
            // a size of 200; baseline1 is fixed here and baseline2 after the branch.
            int totalBaselinePageCount = baseline1.getTotalPageCount() + baseline2.getTotalPageCount();
            baselineProgress.addPhase(BaselineProgressPhaseType.FIX_BASELINE_PAGE_IDS, 80, totalBaselinePageCount > 0 ? totalBaselinePageCount : 1);
            fixBaselinePageIds(baseline1, baselineProgress);
        }

        // COMPARE and SORT are only registered here; this builder never ticks them.
        baselineProgress.addPhase(BaselineProgressPhaseType.COMPARE, 5, 1);
        baselineProgress.addPhase(BaselineProgressPhaseType.SORT, 5, 1);
        fixBaselinePageIds(baseline2, baselineProgress);
        return new Baseline[]{baseline1, baseline2};
    }

    /**
     * Mutates the baseline in place. Each page id is parsed as a long and looked up among live
     * pages. A page that is found takes the id of its original version page if it has one, and
     * otherwise its own id, while a page that is not found keeps its stored id. Every page ticks
     * once, and a non-numeric id throws NumberFormatException from Long.parseLong.
     */
    private void fixBaselinePageIds(Baseline baseline, PhasedBaselineProgress baselineProgress) {
        List<BaselinePage> baselinePages = baseline.getPages();
        if (baselinePages == null || baselinePages.isEmpty()) {
            baselineProgress.tick(BaselineProgressPhaseType.FIX_BASELINE_PAGE_IDS);
            return;
        }
        for (BaselinePage baselinePage : baselinePages) {
            Page page = ServiceAccessor.getPageManager().getPage(Long.parseLong(baselinePage.getId()));
            if (page != null) {
                // swap the old header page id with the original header page id
                baselinePage.setId(page.getOriginalVersionPage() != null ?
                                (page.getOriginalVersionPage().getIdAsString()) :
                                (page.getIdAsString()));
            }
            baselineProgress.tick(BaselineProgressPhaseType.FIX_BASELINE_PAGE_IDS);
        }
    }

    /**
     * Read-only result of build; the private constructor means only the enclosing builder creates
     * it.
     */
    public static class BaselineCompareParameters {
        private Baseline baseline1;

        private Baseline baseline2;

        private PhasedBaselineProgress baselineProgress;

        private BaselineCompareParameters(Baseline baseline1, Baseline baseline2, PhasedBaselineProgress baselineProgress) {
            this.baseline1 = baseline1;
            this.baseline2 = baseline2;
            this.baselineProgress = baselineProgress;
        }

        public Baseline getBaseline1() {
            return baseline1;
        }

        public Baseline getBaseline2() {
            return baseline2;
        }

        public PhasedBaselineProgress getBaselineProgress() {
            return baselineProgress;
        }
    }
}
