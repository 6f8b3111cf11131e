package tr.com.privelia.plugin.extra.flyingpdf.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers the PNG temp file that each SVG image URI was transcoded into.
 */
public final class ImageTranscoderCacheUtil {

    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    private ImageTranscoderCacheUtil() {
    }

    public static void setCacheImage(String uri, String pngTempFileName) {
        CACHE.put(uri, pngTempFileName);
    }
}
