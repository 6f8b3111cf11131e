/*
 * Keeps one process-wide registry of operation progress objects keyed by UUID, so one caller can
 * register a progress and later callers can poll its percentage or failure by id. Registering a
 * new entry first sweeps out entries whose start time is 72 or more hours old, and no other method
 * here removes entries. Lookups with a null or unknown id return null, 0 or false instead of
 * throwing.
 */
package tr.com.privelia.plugin.progress;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BaselineProgressTracker {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaselineProgressTracker.class);

    private static final int MAX_HOURS = 72;

    /**
     * Milliseconds in one hour (3,600,000); dividing by it truncates, so an entry 71.9 hours old
     * counts as 71 and is kept.
     */
    private static final int MS_TO_HOUR_DIV = 3600 * 1000;

    /**
     * Set while a sweep runs, so concurrent addProgress calls skip the sweep instead of iterating
     * together.
     */
    private static final AtomicBoolean clearing = new AtomicBoolean(false);

    /**
     * A concurrent map lets one thread remove entries through the iterator while others put or
     * read.
     */
    private static final Map<UUID, BaselineProgress> PROGRESS_MAP = new ConcurrentHashMap<>();

    private BaselineProgressTracker() {
    }

    public static boolean exists(UUID operationId) {
        return PROGRESS_MAP.containsKey(operationId);
    }

    public static void addProgress(UUID operationId, BaselineProgress baselineProgress) {
        // The sweep runs before the put, so the new entry is never judged in its own sweep; if
        // another thread is already sweeping, this call only inserts.
        clearOldProgresses();

        PROGRESS_MAP.put(operationId, baselineProgress);
    }

    public static BaselineProgress getProgress(UUID operationId) {
        if (operationId == null) {
            return null;
        }

        if (exists(operationId)) {
            return PROGRESS_MAP.get(operationId);
        } else {
            return null;
        }
    }

    public static int getCurrentPercentage(UUID operationId) {
        if (operationId == null) {
            return 0;
        }

        BaselineProgress baselineProgress = PROGRESS_MAP.get(operationId);
        return baselineProgress != null ? baselineProgress.getCurrentPercentage() : 0;
    }

    public static boolean isFailed(UUID operationId) {
        if (operationId == null) {
            return false;
        }

        BaselineProgress baselineProgress = PROGRESS_MAP.get(operationId);
        return baselineProgress != null && baselineProgress.isFailed();
    }

    // Removes progresses older than MAX_HOURS; only one thread clears at a time
    private static void clearOldProgresses() {
        if (!clearing.compareAndSet(false, true)) {
            return;
        }

        try {
            Iterator<Map.Entry<UUID, BaselineProgress>> iterator = PROGRESS_MAP.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<UUID, BaselineProgress> entry = iterator.next();

                long startTime = entry.getValue().getStartTime();
                long diff = System.currentTimeMillis() - startTime;
                // Example: a difference of 259,200,000 ms gives exactly 72 hours, which reaches
                // MAX_HOURS, so the entry is removed.
                int hours = (int) (diff / MS_TO_HOUR_DIV);
                if (hours >= MAX_HOURS) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            // The error is logged and swallowed, so the caller's put still happens even if the
            // sweep fails.
            LOGGER.error("Error while clearing progress map.", e);
        } finally {
            // Resetting in finally keeps later sweeps possible after an exception.
            clearing.set(false);
        }
    }


}
