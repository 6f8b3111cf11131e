// Stands in for Confluence's ProgressMeter so the app can run here.
package com.atlassian.core.util;

/**
 * How far a task has come. Shared between the task's thread and those that read it.
 */
public class ProgressMeter {

    private int percentage;
    private int currentCount;
    private int total;
    private String status;
    private boolean completedSuccessfully = true;

    public synchronized void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    /**
     * Sets the percentage from a count out of a total.
     */
    public synchronized void setPercentage(int count, int total) {
        this.percentage = total <= 0 ? 0 : (int) (100L * count / total);
    }

    public synchronized int getPercentageComplete() {
        return percentage;
    }

    public synchronized void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public synchronized int getCurrentCount() {
        return currentCount;
    }

    public synchronized void setTotalObjects(int total) {
        this.total = total;
    }

    public synchronized int getTotal() {
        return total;
    }

    public synchronized void setStatus(String status) {
        this.status = status;
    }

    public synchronized String getStatus() {
        return status;
    }

    public synchronized void setCompletedSuccessfully(boolean completedSuccessfully) {
        this.completedSuccessfully = completedSuccessfully;
    }

    public synchronized boolean isCompletedSuccessfully() {
        return completedSuccessfully;
    }
}
