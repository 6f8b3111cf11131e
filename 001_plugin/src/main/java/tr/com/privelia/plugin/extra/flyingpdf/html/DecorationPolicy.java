package tr.com.privelia.plugin.extra.flyingpdf.html;

/**
 * Which header, footer and title page an export gets; exports carry none beyond the page titles.
 */
public class DecorationPolicy {
}
