package tr.com.privelia.plugin.extra.flyingpdf;

/**
 * Image of a PDF export; holds the mutable size values that the SVG helpers fill in.
 */
public class LightITextFSImage {

    /**
     * A mutable int, so that a helper can hand a width or height back to its caller.
     */
    public static class IntWrapper {

        private int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
