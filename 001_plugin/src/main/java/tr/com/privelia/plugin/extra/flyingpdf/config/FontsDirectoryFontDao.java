package tr.com.privelia.plugin.extra.flyingpdf.config;

import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.sal.api.component.ComponentLocator;

import java.io.File;

/**
 * Reads font files from the "fonts" folder of the host's local home.
 */
public class FontsDirectoryFontDao implements FontDao {

    @Override
    public File getFont(String fontName) {
        File font = new File(new File(ComponentLocator.getComponent(BootstrapManager.class).getLocalHome(), "fonts"),
                fontName);
        return font.isFile() ? font : null;
    }
}
