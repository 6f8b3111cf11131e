/*
 * Converts strings to and from gzip-compressed UTF-8 bytes, and also offers checks for a gzip
 * header and for Base64 shape. decompress accepts plain UTF-8 bytes too, because it calls
 * isCompressed first, so stored bytes read back as text whether or not they were compressed.
 */
package tr.com.privelia.plugin.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CompressUtils {

    private static final Logger log = LoggerFactory.getLogger(CompressUtils.class);

    private CompressUtils() {
        throw new UnsupportedOperationException("Utility class");
    }

    public static byte[] compress(String data) {
        // Blank strings, including whitespace-only ones like "  ", become an empty array, and
        // decompress turns that empty array into null rather than the original text.
        if (StringUtils.isBlank(data)) {
            return new byte[0];
        }
        byte[] body = data.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The gzip trailer is written only when try-with-resources closes the stream, which is why
        // toByteArray is called after the block. After a write error, whatever bytes were gathered
        // are still returned.
        try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(baos)) {
            gzipOutputStream.write(body);
        } catch (Exception e) {
            log.error("Error occurred trying to compress data", e);
        }
        return baos.toByteArray();
    }

    public static String decompress(byte[] compressedData) {
        if (compressedData == null || compressedData.length == 0) {
            return null;
        }
        //If the content is not compressed, return it as it is.
        if (!isCompressed(compressedData)) {
            return new String(compressedData, StandardCharsets.UTF_8);
        }
        try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(compressedData);
             GZIPInputStream gzipInputStream = new GZIPInputStream(byteArrayInputStream)) {
            byte[] decompressedArr = IOUtils.toByteArray(gzipInputStream);
            return new String(decompressedArr, StandardCharsets.UTF_8);
        } catch (Exception e) {
            log.error("Error occurred trying to decompress data", e);
            return null;
        }
    }

    public static boolean isCompressed(byte[] compressed) {
        if (Objects.nonNull(compressed) && compressed.length > 1) {
            // These are the two bytes of the standard gzip magic number, low byte first (0x1f,
            // then 0x8b). Arrays shorter than two bytes never count as compressed.
            return compressed[0] == (byte) (GZIPInputStream.GZIP_MAGIC) &&
                    compressed[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8);
        } else {
            return false;
        }
    }

    public static boolean isBase64Encoded(String str) {
        // Only the shape is checked: the Base64 alphabet, at most two trailing '=' and a length
        // that is a multiple of four. As a result the plain word "test" passes, while "abc" fails.
        return str.matches("^[A-Za-z0-9+/]*={0,2}$") &&
                str.length() % 4 == 0;
    }
}
