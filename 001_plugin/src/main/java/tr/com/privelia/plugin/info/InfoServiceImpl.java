/*
 * Reads plugin settings through ConfigUtils, each getter passing its property key together with a
 * fallback default, and reads the installed plugin's version through PluginAccessor. Every call
 * reads again; nothing is cached here.
 */
package tr.com.privelia.plugin.info;

import com.atlassian.plugin.PluginAccessor;

import tr.com.privelia.plugin.utils.ConfigUtils;

public class InfoServiceImpl implements InfoService {

    private static final String ALLOWED_PDF_MAX_PAGE_COUNT ="baselines.export.pdf.maxpagecount";
    /**
     * Fallback handed to ConfigUtils for the maximum PDF page count setting.
     */
    private static final int ALLOWED_PDF_MAX_PAGE_COUNT_DEFAULT = -1;

    private static final String BASELINE_CONTENT_PAGE_SIZE ="baselines.persistence.content.pagesize";
    /**
     * Fallback handed to ConfigUtils for the baseline content page size.
     */
    private static final int BASELINE_CONTENT_PAGE_SIZE_DEFAULT = 100000;


    private static final String COMPRESS_BASELINE_CONTENT = "baselines.persistence.content.compress";
    /**
     * Fallback handed to ConfigUtils for whether baseline content is compressed.
     */
    private static final boolean COMPRESS_BASELINE_CONTENT_DEFAULT = true;

    private ConfigUtils configUtils;
    private PluginAccessor pluginAccessor;

    /**
     * Key for looking this plugin up in PluginAccessor; it must match the installed plugin's key,
     * or getPluginVersion cannot resolve the plugin.
     */
    public static final String PLUGIN_KEY = "tr.com.privelia.plugin.confluence-baseline-plugin";
    public InfoServiceImpl(ConfigUtils configUtils, PluginAccessor pluginAccessor){
        this.configUtils = configUtils;
        this.pluginAccessor = pluginAccessor;
    }

    @Override
    public int getAllowedPdfMaxPageCount() {
        return configUtils.readIntPropertyValue(ALLOWED_PDF_MAX_PAGE_COUNT, ALLOWED_PDF_MAX_PAGE_COUNT_DEFAULT);
    }

    @Override
    public int getBaselineContentPageSize(){
        return configUtils.readIntPropertyValue(BASELINE_CONTENT_PAGE_SIZE, BASELINE_CONTENT_PAGE_SIZE_DEFAULT);
    }

    @Override
    public boolean compressBaselineContent() {
        return configUtils.readBooleanPropertyValue(COMPRESS_BASELINE_CONTENT, COMPRESS_BASELINE_CONTENT_DEFAULT);
    }


    @Override
    public String getPluginVersion() {
        // Goes from the plugin to its PluginInformation to return the version string.
        return pluginAccessor.getPlugin(PLUGIN_KEY).getPluginInformation().getVersion();
    }
}
