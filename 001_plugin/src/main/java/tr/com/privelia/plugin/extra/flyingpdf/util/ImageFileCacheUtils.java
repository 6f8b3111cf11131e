package tr.com.privelia.plugin.extra.flyingpdf.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Writes image bytes to temp files that are removed when the JVM exits.
 */
public final class ImageFileCacheUtils {

    private ImageFileCacheUtils() {
    }

    public static File createTempFile(byte[] bytes) throws IOException {
        File file = File.createTempFile("baseline-export-image", ".png");
        file.deleteOnExit();
        Files.write(file.toPath(), bytes);
        return file;
    }
}
