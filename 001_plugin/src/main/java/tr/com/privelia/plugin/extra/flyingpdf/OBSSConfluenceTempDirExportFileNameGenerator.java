package tr.com.privelia.plugin.extra.flyingpdf;

import com.atlassian.confluence.setup.BootstrapManager;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;

import tr.com.privelia.plugin.utils.FileUtils;

/**
 * Creates new empty export files under the host's temp folder, in a folder named from the prefix
 * and the date. The patterns are MessageFormat patterns over the current date at index 0 and 1.
 */
public class OBSSConfluenceTempDirExportFileNameGenerator {

    private final BootstrapManager bootstrapManager;
    private final String exportDirPrefix;
    private final String extension;
    private final String dirPattern;
    private final String filePattern;

    public OBSSConfluenceTempDirExportFileNameGenerator(BootstrapManager bootstrapManager, String exportDirPrefix,
                                                        String extension, String dirPattern, String filePattern) {
        this.bootstrapManager = bootstrapManager;
        this.exportDirPrefix = exportDirPrefix;
        this.extension = extension;
        this.dirPattern = dirPattern;
        this.filePattern = filePattern;
    }

    /**
     * The time part goes down to minutes only, so a random part keeps the names apart. Characters
     * not allowed in file names become underscores.
     */
    public File getExportFile(String fileNamePrefix) throws IOException {
        Object[] now = {new Date(), new Date()};
        File dir = new File(FileUtils.getExportDir(bootstrapManager),
                exportDirPrefix + MessageFormat.format(dirPattern, now));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Could not create export folder " + dir);
        }
        String prefix = fileNamePrefix.replaceAll("[\\\\/:*?\"<>|]", "_") + "-" + MessageFormat.format(filePattern, now);
        return File.createTempFile(prefix + "-", "." + extension, dir);
    }
}
