package tr.com.privelia.plugin.extra.flyingpdf.config;

import java.io.File;

/**
 * Finds the font files that the PDF export may embed.
 */
public interface FontDao {

    /**
     * Returns the font file of that name, or null when there is none.
     */
    File getFont(String fontName);
}
