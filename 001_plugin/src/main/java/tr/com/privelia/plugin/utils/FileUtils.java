/*
 * File helpers for exports: creating a timestamped export file in the temp area, turning a file's
 * location into a /download/ URL path, and finding the export directory from the Struts or WebWork
 * multipart save-directory property. getDownloadPath strips the local home prefix, or a filesystem
 * root when the home is not in the path, then maps the export directory to "export" on newer
 * versions. ConfigUtils uses fileExists and getFileInputStream to find and open its properties
 * file.
 */
package tr.com.privelia.plugin.utils;

import com.atlassian.confluence.setup.BootstrapManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.extra.flyingpdf.OBSSConfluenceTempDirExportFileNameGenerator;

public final class FileUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileUtils.class);

    private static final String WEBWORK_TEMP_DIR_PROP = "webwork.multipart.saveDir";
    private static final String STRUTS_TEMP_DIR_PROP = "struts.multipart.saveDir";

    private FileUtils() {

    }

    public static File generateFileInTempDir(BootstrapManager bootstrapManager, String exportDirPrefix, String extension,
                                             String fileNamePrefix) {
        try {
            // The two patterns use MessageFormat date and time syntax. An IOException yields null,
            // so callers must check the result.
            return new OBSSConfluenceTempDirExportFileNameGenerator(bootstrapManager, exportDirPrefix, extension,
                    "{0,date,yyyyMMdd}", "{1,time,ddMMyy-HHmm}")
                    .getExportFile(fileNamePrefix);
        } catch (IOException e) {
            LOGGER.error("Couldn't generate file in temp directory.", e);
            return null;
        }
    }

    public static String getDownloadPath(File file, BootstrapManager bootstrapManager) {

        try {
            String rawPath = prepareDownloadPath(file, bootstrapManager);
            // Backslashes are replaced only after the path is built, so a Windows path like
            // temp\a.pdf becomes temp/a.pdf. An IOException from resolving canonical paths returns
            // null.
            return replaceBackslashes(rawPath);
        } catch (IOException ex) {
            LOGGER.error("Error while creating download path.", ex);
        }
        return null;
    }

    private static String prepareDownloadPath(File file, BootstrapManager bootstrapManager) throws IOException {
        String homeDir = bootstrapManager.getLocalHome().getCanonicalPath();
        String exportDir = getExportDir(bootstrapManager);
        String canonicalPath = file.getCanonicalPath();
        // indexOf finds the home directory anywhere in the canonical path, not only at its start.
        int homeDirIndex = canonicalPath.indexOf(homeDir);
        String urlPath = null;

        if (homeDirIndex == -1) {
            // Without the home in the path, the first filesystem root found in it is cut off. For
            // example, /tmp/x.pdf becomes tmp/x.pdf where the root is /.
            for (final File root : File.listRoots()) {
                final String rootPath = root.getCanonicalPath();
                final int rootIndex = canonicalPath.indexOf(rootPath);
                if (rootIndex != -1) {
                    urlPath = canonicalPath.substring(rootIndex + rootPath.length());
                    break;
                }
            }

            if (urlPath == null) {
                LOGGER.warn("Path to the download [ {} ] has not been stripped of any parent directories, and may be invalid", file);
                urlPath = file.getPath();
            }

        } else {
            // The +1 also drops the separator after the home: with home /data/home and file
            // /data/home/temp/a.pdf the result is temp/a.pdf.
            urlPath = canonicalPath.substring(homeDirIndex + homeDir.length() + 1);
        }

        // When the 7.19 version check passes, the leading export directory part relative to home
        // becomes "export". For example, temp/a-temp.pdf becomes export/a-temp.pdf when temp is the
        // export directory.
        if (Utils.isCurrentVersionEqualOrHigherThan("7.19")) {
            // The substring assumes the export directory path starts with the home path followed
            // by one separator.
            urlPath = urlPath.replaceFirst("^" + Pattern.quote(exportDir.substring(homeDir.length() + 1)), "export");
        }
        return "/download/" + urlPath;
    }

    private static String replaceBackslashes(String relativeFilePath) {
        return relativeFilePath.replaceAll("\\\\", "/");
    }

    public static String getExportDir(BootstrapManager bootstrapManager) {
        String tempDir = bootstrapManager.getFilePathProperty(STRUTS_TEMP_DIR_PROP);
        // The Struts property is used only when it is set and names an existing path. Otherwise
        // the WebWork property is returned as it is, without any check.
        if (tempDir == null || !fileExists(tempDir)) { // Fall back to the webwork property
            tempDir = bootstrapManager.getFilePathProperty(WEBWORK_TEMP_DIR_PROP);
        }
        return tempDir;
    }

    public static boolean fileExists(String fullFilePath) {
        // Returns true for directories as well as files.
        return Files.exists(Paths.get(fullFilePath));
    }


    public static InputStream getFileInputStream(String filePath) throws FileNotFoundException {
        File initialFile = new File(filePath);
        // The caller owns the returned stream and must close it, as ConfigUtils does with
        // try-with-resources.
        return new FileInputStream(initialFile);
    }


}
