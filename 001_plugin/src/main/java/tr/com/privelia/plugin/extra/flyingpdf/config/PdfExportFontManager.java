package tr.com.privelia.plugin.extra.flyingpdf.config;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import java.io.File;

/**
 * Gives the custom font chosen for PDF exports: its name is kept in the global Bandana context, its
 * file by the FontDao.
 */
public class PdfExportFontManager {

    private static final String FONT_NAME_KEY = "tr.com.privelia.plugin.pdf.export.font";

    private final FontDao fontDao;
    private final BandanaManager bandanaManager;

    public PdfExportFontManager(FontDao fontDao, BandanaManager bandanaManager) {
        this.fontDao = fontDao;
        this.bandanaManager = bandanaManager;
    }

    /**
     * Returns the chosen font file, or null when none is chosen or it is missing.
     */
    public File getCustomFont() {
        Object fontName = bandanaManager.getValue(new ConfluenceBandanaContext(), FONT_NAME_KEY);
        return fontName instanceof String ? fontDao.getFont((String) fontName) : null;
    }
}
