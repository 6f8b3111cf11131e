package tr.com.privelia.plugin.extra.flyingpdf.util;

/**
 * Size and temp file of an image read for an export; an invalid one records a failed read.
 */
public class ImageInformation {

    private final int height;
    private final int width;
    private final String tempFileName;
    private final boolean valid;

    public ImageInformation(int height, int width, String tempFileName, boolean valid) {
        this.height = height;
        this.width = width;
        this.tempFileName = tempFileName;
        this.valid = valid;
    }

    public String getTempFileName() {
        return tempFileName;
    }
}
