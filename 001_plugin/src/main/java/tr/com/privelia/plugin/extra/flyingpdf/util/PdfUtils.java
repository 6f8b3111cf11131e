/*
 * Counts the pages of a PDF file on disk with the com.lowagie PdfReader.
 */
package tr.com.privelia.plugin.extra.flyingpdf.util;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.RandomAccessFileOrArray;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfUtils {

    private static final Logger log = LoggerFactory.getLogger(PdfUtils.class);

    public static int numberOfPages(File exportFile) {
        try {
            String path = exportFile.getAbsolutePath();
            if (path == null)
                return -1;

            // The reader reads from the file by path, and the null argument supplies no owner
            // password.
            PdfReader reader = new PdfReader(new RandomAccessFileOrArray(path), null);
            int size = reader.getNumberOfPages();
            reader.close();
            return size;
        }
        catch (IOException e) {
            // An IOException, such as from a missing or unreadable file, is rethrown unchecked, so
            // callers get a RuntimeException rather than a count.
            throw new RuntimeException(e);
        }
    }
}
