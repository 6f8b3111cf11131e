/*
 * Phase keys for PhasedBaselineProgress, where each key may be registered at most once per
 * progress.
 */
package tr.com.privelia.plugin.progress;

public enum BaselineProgressPhaseType {

    GET_BASELINE_1_FROM_DATABASE,
    GET_BASELINE_2_FROM_DATABASE,
    GET_SPACE_AS_BASELINE,
    FIX_BASELINE_PAGE_IDS,
    COMPARE,
    SORT,
    ;

}
