/*
 * Renders SVG images to PNG with Batik for use in iText documents. updateMeasurementsForSvg checks
 * that a local SVG file can be read and sets the pixel size, recording failures in a URI-keyed
 * cache. getTempFileNameForSvg renders a cached SVG file to a new temporary PNG and caches that
 * file's path under the URI. getSvgImage renders straight from the URI into an in-memory iText
 * Image. Width and height pass through caller-owned IntWrapper holders: the measuring step writes
 * them and the rendering steps read them as size hints.
 */
package tr.com.privelia.plugin.extra.flyingpdf;

import com.lowagie.text.Image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;

import tr.com.privelia.plugin.extra.flyingpdf.util.ImageFileCacheUtils;
import tr.com.privelia.plugin.extra.flyingpdf.util.ImageInformation;
import tr.com.privelia.plugin.extra.flyingpdf.util.ImageInformationURICacheUtil;
import tr.com.privelia.plugin.extra.flyingpdf.util.ImageTranscoderCacheUtil;

public class LightITextFSImageUtilityMethods {

    /**
     * The SVG's own dimensions are not used; the size is the default scaled by dotsPerPixel. Both
     * failure paths cache a zero-size ImageInformation marked false under uri before rethrowing as
     * IOException, so the failure for that URI is recorded.
     */
    static ImageInformation updateMeasurementsForSvg(float dotsPerPixel, File tempFile, String uri, int defaultSvgWidth, int defaultSvgHeight, LightITextFSImage.IntWrapper width, LightITextFSImage.IntWrapper height) throws UnsupportedEncodingException, IOException, FileNotFoundException {
        ImageInformation cacheInformation;
        try {
            try (InputStream imgSvgStream = new FileInputStream(tempFile)) {
                // Transcoding only checks that the file is a readable SVG; the output is discarded.
                PNGTranscoder transcoder = new PNGTranscoder();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                transcoder.transcode(new TranscoderInput(new InputStreamReader(imgSvgStream, "UTF-8")), new TranscoderOutput(out));
                // The cast truncates, so dotsPerPixel 1.5 and a default width of 101 give 151, not
                // 151.5.
                width.setValue((int) (dotsPerPixel * defaultSvgWidth));
                height.setValue((int) (dotsPerPixel * defaultSvgHeight));
                // The constructor takes height before width.
                cacheInformation = new ImageInformation(height.getValue(), width.getValue(), tempFile.getAbsolutePath(), true);
            }
        } catch (TranscoderException te) {
            ImageInformation failedInformation = new ImageInformation(0, 0, null, false);
            ImageInformationURICacheUtil.setCacheURI(uri, failedInformation);
            throw new IOException("Unknown image format", te);
        } catch (MalformedURLException te) {
            cacheInformation = new ImageInformation(0, 0, null, false);
            ImageInformationURICacheUtil.setCacheURI(uri, cacheInformation);
            throw new IOException("Malformed url " + uri, te);
        }
        return cacheInformation;
    }

    /**
     * A successful render always replaces the incoming imageTempFile, and any failure becomes a
     * RuntimeException, so the value passed in is never what is returned.
     */
    static String getTempFileNameForSvg(String imageTempFile, ImageInformation imageInformation, String uri, LightITextFSImage.IntWrapper width, LightITextFSImage.IntWrapper height) {
        try (InputStream imgSvgStream = new FileInputStream(imageInformation.getTempFileName())) {
            PNGTranscoder transcoder = new PNGTranscoder();
            // The hints make Batik rasterise at exactly the pixel size held in the wrappers.
            transcoder.addTranscodingHint(ImageTranscoder.KEY_WIDTH, (float) width.getValue());
            transcoder.addTranscodingHint(ImageTranscoder.KEY_HEIGHT, (float) height.getValue());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            transcoder.transcode(new TranscoderInput(new InputStreamReader(imgSvgStream, "UTF-8")), new TranscoderOutput(out));
            // The PNG bytes go to a new temporary file whose absolute path is cached under uri for
            // later lookups.
            File transcoderTempFile = ImageFileCacheUtils.createTempFile(out.toByteArray());
            ImageTranscoderCacheUtil.setCacheImage(uri, transcoderTempFile.getAbsolutePath());
            imageTempFile = transcoderTempFile.getAbsolutePath();
        } catch (Exception tx) {
            throw new RuntimeException("Failed to read image", tx);
        }
        return imageTempFile;
    }

    /**
     * Reads the SVG directly from the URI as UTF-8, with no use of either cache.
     */
    static Image getSvgImage(String uri, LightITextFSImage.IntWrapper width, LightITextFSImage.IntWrapper height) {
        try (InputStream imgSvgStream = new URL(uri).openStream()) {
            PNGTranscoder transcoder = new PNGTranscoder();
            transcoder.addTranscodingHint(ImageTranscoder.KEY_WIDTH, (float) width.getValue());
            transcoder.addTranscodingHint(ImageTranscoder.KEY_HEIGHT, (float) height.getValue());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            transcoder.transcode(new TranscoderInput(new InputStreamReader(imgSvgStream, "UTF-8")), new TranscoderOutput(out));
            Image svgImage = Image.getInstance(out.toByteArray());
            // Sets the placed size to the same numbers, so a 150 by 80 render is laid out as 150
            // by 80 units whatever resolution the PNG reports.
            svgImage.scaleAbsolute(width.getValue(), height.getValue());
            return svgImage;
        } catch (Exception tx) {
            throw new RuntimeException("Failed to read image", tx);
        }
    }
}
