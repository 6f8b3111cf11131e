/*
 * Reports a multi-phase operation as one 0 to 100 figure, where each phase owns a share of the
 * percentage and a number of steps. Callers register phases with addPhase in execution order, then
 * call tick with a phase for each finished step. The percentage is the sum of the earlier phases'
 * shares plus the current phase's share scaled by its step ratio. Ticking and calculating hold the
 * instance lock, and ticked values stay at 99 or below until setCompleted sets 100.
 */
package tr.com.privelia.plugin.progress;

import java.util.ArrayList;
import java.util.List;

public class PhasedBaselineProgress implements BaselineProgress {

    private final List<BaselineProgressPhase> phases = new ArrayList<>();

    private final long startTime = System.currentTimeMillis();

    /**
     * Sum of the registered shares; addPhase keeps it at 100 or below, but nothing requires it to
     * reach 100.
     */
    private int totalPercentage;

    private int currentPercentage;

    /**
     * Index of the latest ticked phase; every phase before it counts as fully done, whatever its
     * own step count.
     */
    private int currentPhaseIndex;

    /**
     * Volatile because setFailed and isFailed skip the lock, yet readers on other threads must see
     * the flag.
     */
    private volatile boolean failed = false;

    @Override
    public synchronized int getCurrentPercentage() {
        return currentPercentage;
    }

    @Override
    public synchronized void setCompleted() {
        this.currentPercentage = 100;
    }

    @Override
    public void setFailed() {
        this.failed = true;
    }

    @Override
    public boolean isFailed() {
        return failed;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    public synchronized void addPhase(BaselineProgressPhaseType phaseType, int percentage, int stepCount) {
        if (this.totalPercentage + percentage > 100) {
            throw new IllegalArgumentException("Total percentage exceeds 100!");
        }

        // The lookup is by type, so a second phase of the same type could never be ticked.
        if (indexOfPhase(phaseType) >= 0) {
            throw new IllegalArgumentException("Same phase cannot be added twice!");
        }

        // The phase is added before the total grows, so a constructor rejection of a share or step
        // count of zero or less leaves totalPercentage unchanged.
        phases.add(new BaselineProgressPhase(phaseType, percentage, stepCount));
        this.totalPercentage += percentage;
    }

    public synchronized void tick(BaselineProgressPhaseType phaseType) {
        // After setCompleted, further ticks are ignored, so the 100 is not recomputed down to 99.
        if (this.currentPercentage == 100) {
            return;
        }

        int indexOfPhase = indexOfPhase(phaseType);
        // Ticks for a phase that was never registered are silently ignored.
        if (indexOfPhase == -1) {
            return;
        }

        // Going back is rejected, but jumping forward is allowed and the skipped phases then count
        // as complete.
        if (indexOfPhase < this.currentPhaseIndex) {
            throw new IllegalArgumentException("Completed phases cannot be updated!");
        }

        phases.get(indexOfPhase).incCurrentStep();
        currentPhaseIndex = indexOfPhase;

        calculateCurrentPercentage();
    }

    private void calculateCurrentPercentage() {
        int calculatedPercentage = 0;

        for (int i = 0; i < currentPhaseIndex; i++) {
            calculatedPercentage += phases.get(i).getPercentage();
        }

        BaselineProgressPhase currentPhase = phases.get(currentPhaseIndex);
        // Example: phases of 50% and 50%, the second with 4 steps; one tick of the second gives
        // 25.0 here, then 50 + (int)(0.5 * 25.0) = 50 + 12 = 62.
        double currentPhasePercentage = 100.0 * currentPhase.getCurrentStep() / currentPhase.getStepCount();
        calculatedPercentage += (int) (currentPhase.getPercentage() / 100.0 * currentPhasePercentage);

        // Without this cap the last step of phases summing to 100 would report 100, so only
        // setCompleted can report completion.
        if (calculatedPercentage >= 100) {
            calculatedPercentage = 99;
        }
        this.currentPercentage = calculatedPercentage;
    }

    private int indexOfPhase(BaselineProgressPhaseType phaseType) {
        for (int i = 0; i < phases.size(); i++) {
            if (phases.get(i).getType() == phaseType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Holds one phase's fixed share and step count plus a step counter that never passes
     * stepCount.
     */
    private static class BaselineProgressPhase {

        private final BaselineProgressPhaseType type;

        private final int percentage;

        private final int stepCount;

        private int currentStep;

        BaselineProgressPhase(BaselineProgressPhaseType type, int percentage, int stepCount) {
            if (percentage <= 0) {
                throw new IllegalArgumentException("percentage must be greater than zero!");
            }
            if (stepCount <= 0) {
                throw new IllegalArgumentException("stepCount must be greater than zero!");
            }
            this.type = type;
            this.percentage = percentage;
            this.stepCount = stepCount;
        }

        private BaselineProgressPhaseType getType() {
            return type;
        }

        private int getPercentage() {
            return percentage;
        }

        private int getStepCount() {
            return stepCount;
        }

        private int getCurrentStep() {
            return currentStep;
        }

        private void incCurrentStep() {
            currentStep++;

            // Extra ticks are clamped so the phase ratio never goes above 1 and cannot add more
            // than the phase's share.
            if (currentStep > stepCount) {
                currentStep = stepCount;
            }
        }

    }

}
