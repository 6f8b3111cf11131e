package tr.com.privelia.plugin.extra.flyingpdf.html;

/**
 * How links are rendered in an export; the exported pages keep the links that the renderer wrote.
 */
public class LinkRenderingDetails {
}
