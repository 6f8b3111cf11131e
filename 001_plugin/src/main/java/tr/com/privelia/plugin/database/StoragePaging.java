/*
 * Works out which stored parts, and which offsets inside the first and last of them, cover one
 * page of a paged listing. The constructor walks the per-part page and attachment counts once,
 * counting only the document kinds the query selects, and fixes the results that the getters
 * return.
 */
package tr.com.privelia.plugin.database;

import java.util.ArrayList;
import java.util.List;

import tr.com.privelia.plugin.dto.BaselineDocumentTypeQuery;

/**
 * Helper class to find out the indexes of documents needed to fetch during pagination.
 */
public class StoragePaging {
    private final List<Integer> partsToFetch;
    private final int startIndexInFirstPart;
    private final int endIndexInLastPart;

    public StoragePaging(int pageNumber, int pageSize, BaselineDocumentTypeQuery documentType, int[] pagesPerPart,
                         int[] attachmentsPerPart, int storedPageSize) {
        if (pagesPerPart.length != attachmentsPerPart.length) {
            throw new IllegalArgumentException("pagesPerPart and attachmentsPerPart arrays should have the same length.");
        }
        int totalParts = pagesPerPart.length;
        // The size is capped at totalParts * storedPageSize; with no parts it becomes 0, so no
        // part is selected and both offsets stay 0.
        pageSize = Math.min(pageSize, totalParts * storedPageSize);

        // pageNumber is 1-based: page 2 with size 10 covers indexes 10 to 19 inclusive across the
        // selected documents.
        int startIndex = (pageNumber - 1) * pageSize;
        int endIndex = startIndex + pageSize - 1;
        int checkedDocumentCount = 0;
        boolean enteredBetweenStartAndEnd = false;
        this.partsToFetch = new ArrayList<>();
        int tempStartIndexInFirstPart = 0;
        int tempEndIndexInLastPart = 0;

        for (int i = 0; i < totalParts; i++) {
            int pageCount = pagesPerPart[i];
            int attachmentCount = attachmentsPerPart[i];
            int partSize = 0;

            if (documentType == BaselineDocumentTypeQuery.ANY_DOCUMENT) {
                partSize = pageCount + attachmentCount;
            } else if (documentType == BaselineDocumentTypeQuery.PAGE) {
                partSize = pageCount;
            } else if (documentType == BaselineDocumentTypeQuery.ATTACHMENT) {
                partSize = attachmentCount;
            }

            // Empty parts are skipped, and a part is selected once its documents reach past
            // startIndex; numbers are stored 1-based. Example, parts of 8: part 1 ends at 8, not
            // past 10; part 2 reaches 16, so start offset is 10-8=2; part 3 reaches 24, past 19,
            // so end offset is 19-16=3, giving parts [2, 3].
            if (checkedDocumentCount + partSize > startIndex && partSize > 0) {
                partsToFetch.add(i + 1);
                if (!enteredBetweenStartAndEnd) {
                    tempStartIndexInFirstPart = startIndex - checkedDocumentCount;
                    enteredBetweenStartAndEnd = true;
                }
                if (checkedDocumentCount + partSize > endIndex) {
                    tempEndIndexInLastPart = endIndex - checkedDocumentCount;
                    break;
                }
                // A range that runs past this part ends at its final document, unless a later
                // part holds more.
                tempEndIndexInLastPart = partSize - 1;
            }
            checkedDocumentCount += partSize;
        }

        this.startIndexInFirstPart = tempStartIndexInFirstPart;
        this.endIndexInLastPart = tempEndIndexInLastPart;
    }

    public List<Integer> getPartsToFetch() {
        return partsToFetch;
    }

    public int getStartIndexInFirstPart() {
        return startIndexInFirstPart;
    }

    public int getEndIndexInLastPart() {
        return endIndexInLastPart;
    }
}
