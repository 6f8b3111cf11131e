package tr.com.privelia.plugin.extra.flyingpdf.config;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.Space;

/**
 * Reads the PDF export style sheet from Bandana: the space's own, else the global one.
 */
public class DefaultPdfExportSettingsManager {

    private static final String STYLE_KEY = "tr.com.privelia.plugin.pdf.export.style";

    private final BandanaManager bandanaManager;

    public DefaultPdfExportSettingsManager(BandanaManager bandanaManager) {
        this.bandanaManager = bandanaManager;
    }

    /**
     * Returns the CSS for exports of the space (null for none); a null space reads the global one.
     */
    public String getStyle(Space space) {
        Object style = space != null ? bandanaManager.getValue(new ConfluenceBandanaContext(space), STYLE_KEY) : null;
        if (style == null) {
            style = bandanaManager.getValue(new ConfluenceBandanaContext(), STYLE_KEY);
        }
        return (String) style;
    }
}
