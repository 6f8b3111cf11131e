/*
 * Keeps the baseline PDF export processes in a static map shared by all threads, so that a later
 * request can find an export by its UUID and read its names and progress. Writers register each
 * export once with addProcess. Readers use the static getters, which reach the process through
 * process() and its ProgressMeter through meter(). Because the map is a ConcurrentHashMap, readers
 * may poll while exports are added or pruned.
 */
package tr.com.privelia.plugin.export;

import com.atlassian.core.util.ProgressMeter;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static registry of baseline PDF exports keyed by export id. Every getter answers a default for a
 * null or unknown id. Entries older than 72 hours are dropped whenever a new process is added.
 */
public final class BaselinePdfExportProcessTracker {

    /**
     * The limit is 72 × 3600 × 1000 = 259,200,000 milliseconds, and the L suffix keeps the
     * arithmetic in long to match the long timestamps it is compared with.
     */
    private static final long MAX_AGE_MS = 72L * 3600 * 1000;

    private static final Map<UUID, BaselinePdfExportProcess> PROCESS_MAP = new ConcurrentHashMap<>();

    private BaselinePdfExportProcessTracker() {
    }

    public static void addProcess(UUID exportId, BaselinePdfExportProcess process) {
        long now = System.currentTimeMillis();
        // Pruning runs before the put, so the new process cannot be removed by its own call. An
        // entry goes once its age reaches the limit exactly, for example a timestamp of now minus
        // 259,200,000.
        PROCESS_MAP.values().removeIf(p -> now - p.getTimestamp() >= MAX_AGE_MS);
        // Adding under an id that is already present replaces the earlier process.
        PROCESS_MAP.put(exportId, process);
    }

    public static boolean exists(UUID exportId) {
        return process(exportId) != null;
    }

    public static String getBaselineName(UUID exportId) {
        BaselinePdfExportProcess process = process(exportId);
        return process != null ? process.getBaselineName() : null;
    }

    public static String getSpaceName(UUID exportId) {
        BaselinePdfExportProcess process = process(exportId);
        return process != null ? process.getSpaceName() : null;
    }

    public static int getPercentageComplete(UUID exportId) {
        ProgressMeter meter = meter(exportId);
        // An unknown id reads as 0 here, the same as a meter at 0 percent, and only exists tells
        // the two apart.
        return meter != null ? meter.getPercentageComplete() : 0;
    }

    public static int getCurrentCount(UUID exportId) {
        ProgressMeter meter = meter(exportId);
        return meter != null ? meter.getCurrentCount() : 0;
    }

    public static int getTotal(UUID exportId) {
        ProgressMeter meter = meter(exportId);
        return meter != null ? meter.getTotal() : 0;
    }

    public static boolean isCompletedSuccessfully(UUID exportId) {
        ProgressMeter meter = meter(exportId);
        // This is false for an unknown id as well as for an export that failed or has not
        // finished.
        return meter != null && meter.isCompletedSuccessfully();
    }

    public static String getStatus(UUID exportId) {
        ProgressMeter meter = meter(exportId);
        return meter != null ? meter.getStatus() : null;
    }

    // ConcurrentHashMap rejects null keys, so a null id is answered before the lookup.
    private static BaselinePdfExportProcess process(UUID exportId) {
        return exportId == null ? null : PROCESS_MAP.get(exportId);
    }

    private static ProgressMeter meter(UUID exportId) {
        BaselinePdfExportProcess process = process(exportId);
        return process != null ? process.getProgressMeter() : null;
    }
}
