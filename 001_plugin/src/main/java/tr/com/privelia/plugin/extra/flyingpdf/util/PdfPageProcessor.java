/*
 * Callback that handles one numbered PDF page through a reader and stamper.
 */
package tr.com.privelia.plugin.extra.flyingpdf.util;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

public interface PdfPageProcessor {

    void processPage(PdfReader reader, PdfStamper stamper, int page);
}
