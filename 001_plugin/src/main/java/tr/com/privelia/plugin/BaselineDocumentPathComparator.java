package tr.com.privelia.plugin;

import java.util.Comparator;

import tr.com.privelia.plugin.dto.BaselineDocument;
import tr.com.privelia.plugin.dto.BaselineDocumentType;

public class BaselineDocumentPathComparator implements Comparator<BaselineDocument> {

    @Override
    public int compare(BaselineDocument doc1, BaselineDocument doc2) {
        String path1 = doc1.getPath();
        String path2 = doc2.getPath();

        // A page's full path includes its own title as the last path segment
        if (doc1.getType() == BaselineDocumentType.PAGE) {
            // Appending the title and " \" gives a page the same sort key as the documents stored
            // under it, so a page and its attachments tie here. A page's stored path is trimmed,
            // so the space before the title is put back.
            path1 = (path1.isEmpty() ? "" : path1 + " ") + doc1.getTitle() + " \\";
        }
        if (doc2.getType() == BaselineDocumentType.PAGE) {
            path2 = (path2.isEmpty() ? "" : path2 + " ") + doc2.getTitle() + " \\";
        }

        int result = path1.compareTo(path2);
        // On a tie a page sorts before an attachment, and anything else falls back to the title.
        if (result == 0) {
            if (doc1.getType() == BaselineDocumentType.PAGE && doc2.getType() == BaselineDocumentType.ATTACHMENT) {
                result = -1;
            } else if (doc1.getType() == BaselineDocumentType.ATTACHMENT && doc2.getType() == BaselineDocumentType.PAGE) {
                result = 1;
            } else {
                // Titles that differ only in letter case compare equal, so the comparator returns
                // 0 for them.
                result = doc1.getTitle().toLowerCase().compareTo(doc2.getTitle().toLowerCase());
            }
        }
        return result;
    }
}
