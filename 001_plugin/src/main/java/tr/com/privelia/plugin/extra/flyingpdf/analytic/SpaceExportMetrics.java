package tr.com.privelia.plugin.extra.flyingpdf.analytic;

/**
 * Metrics holder handed to a whole-baseline export; nothing is recorded in it yet.
 */
public class SpaceExportMetrics {
}
