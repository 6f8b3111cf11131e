package tr.com.privelia.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import tr.com.privelia.plugin.database.StoragePaging;
import tr.com.privelia.plugin.dto.BaselineDocument;
import tr.com.privelia.plugin.dto.BaselineDocumentTypeQuery;
import tr.com.privelia.plugin.dto.BaselineSummary;
import tr.com.privelia.plugin.dto.impl.BaselineAttachmentImpl;
import tr.com.privelia.plugin.dto.impl.BaselinePageImpl;
import tr.com.privelia.plugin.dto.impl.BaselineSummaryImpl;
import tr.com.privelia.plugin.utils.ConfluenceVersionComparator;

/**
 * The storage rules that the jobs rest on, tested directly.
 */
class StorageRulesTest {

    @Test
    void pagingEndsInsideItsPartsAndPassesEmptyTrailingParts() {
        // page 2 of 100 in a part of 199 pages: indexes 100..198
        StoragePaging paging = new StoragePaging(2, 100, BaselineDocumentTypeQuery.PAGE, new int[]{199}, new int[]{0}, 100000);
        assertEquals("[1] 100 198", describe(paging));
        // all pages, the last part holding none
        paging = new StoragePaging(1, Integer.MAX_VALUE, BaselineDocumentTypeQuery.PAGE, new int[]{3, 2, 0}, new int[]{0, 1, 3}, 3);
        assertEquals("[1, 2] 0 1", describe(paging));
        // page 2 of 4 over parts of 5: indexes 4..7
        paging = new StoragePaging(2, 4, BaselineDocumentTypeQuery.ANY_DOCUMENT, new int[]{3, 3, 3}, new int[]{2, 2, 2}, 5);
        assertEquals("[1, 2] 4 2", describe(paging));
    }

    private static String describe(StoragePaging paging) {
        return paging.getPartsToFetch() + " " + paging.getStartIndexInFirstPart() + " " + paging.getEndIndexInLastPart();
    }

    @Test
    void attachmentsSortRightAfterTheirPage() {
        List<BaselineDocument> documents = new ArrayList<>(Arrays.asList(
                new BaselineAttachmentImpl("4", "c.txt", "Root \\ Child \\", "1", null, null, "3"),
                new BaselinePageImpl("3", "Child", "Root \\", "1", null, null, null),
                new BaselineAttachmentImpl("2", "r.txt", "Root \\", "1", null, null, "1"),
                new BaselinePageImpl("1", "Root", "", "1", null, null, null)));
        documents.sort(new BaselineDocumentPathComparator());
        assertEquals("[Root, r.txt, Child, c.txt]",
                documents.stream().map(BaselineDocument::getTitle).collect(Collectors.toList()).toString());
    }

    @Test
    void everyDistinctBaselineIsListed() {
        Date date = new Date(0);
        TreeSet<BaselineSummary> baselines = new TreeSet<>(new BaselineComparator());
        baselines.add(new BaselineSummaryImpl("b", date, date));
        baselines.add(new BaselineSummaryImpl("a", date, date));
        baselines.add(new BaselineSummaryImpl("c", null, null));
        assertEquals("[a, b, c]", baselines.stream().map(BaselineSummary::getName).collect(Collectors.toList()).toString());
    }

    @Test
    void confluenceVersionsCompareNumberByNumber() {
        ConfluenceVersionComparator comparator = new ConfluenceVersionComparator();
        assertTrue(comparator.compare("10.0.0", "7.19") > 0);
        assertTrue(comparator.compare("7.4.16", "7.4.17") < 0);
        assertEquals(0, comparator.compare("7.19", "7.19.0"));
    }
}
