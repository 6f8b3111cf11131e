/*
 * Exposes plugin settings for PDF export limits, baseline content storage and the plugin version.
 */
package tr.com.privelia.plugin.info;

public interface InfoService {
    int getAllowedPdfMaxPageCount();
    int getBaselineContentPageSize();
    boolean compressBaselineContent();
    String getPluginVersion();
}
