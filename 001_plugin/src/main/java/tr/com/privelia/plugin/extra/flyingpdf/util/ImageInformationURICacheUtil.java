package tr.com.privelia.plugin.extra.flyingpdf.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers what was read from each image URI, failures included.
 */
public final class ImageInformationURICacheUtil {

    private static final Map<String, ImageInformation> CACHE = new ConcurrentHashMap<>();

    private ImageInformationURICacheUtil() {
    }

    public static void setCacheURI(String uri, ImageInformation imageInformation) {
        CACHE.put(uri, imageInformation);
    }
}
