/*
 * Tracks a single-phase operation as finished steps out of a fixed total, turned into a truncated
 * percentage on each tick. Ticked values stay at 99 or below, and only setCompleted reports 100,
 * after which ticks are ignored.
 */
package tr.com.privelia.plugin.progress;

public class SimpleBaselineProgress implements BaselineProgress {

    private final int stepCount;
    private final long startTime;
    private int currentPercentage;
    private int currentStep;
    private boolean failed = false;

    public SimpleBaselineProgress(int stepCount) {
        if (stepCount <= 0) {
            throw new IllegalArgumentException("stepCount must be greater than zero!");
        }

        this.stepCount = stepCount;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public synchronized int getCurrentPercentage() {
        return currentPercentage;
    }

    @Override
    public synchronized void setCompleted() {
        this.currentPercentage = 100;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setFailed() {
        this.failed = true;
    }

    @Override
    public boolean isFailed() {
        return failed;
    }

    public synchronized void tick() {
        if (this.currentPercentage == 100) {
            return;
        }

        currentStep++;

        // Ticks past the total are clamped, so the percentage stops rising once every step is
        // counted.
        if (currentStep > stepCount) {
            currentStep = stepCount;
        }

        calculateCurrentPercentage();
    }

    private void calculateCurrentPercentage() {
        // Example: with stepCount 3, one tick gives (int) 33.33 = 33; the third tick gives 100,
        // which the cap below lowers to 99.
        int calculatedPercentage = (int) (100.0 * currentStep / stepCount);
        if (calculatedPercentage >= 100) {
            calculatedPercentage = 99;
        }
        this.currentPercentage = calculatedPercentage;
    }

}
