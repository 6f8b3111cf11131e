/*
 * Sorts pairs of common baseline documents by handing each pair's first document to one shared
 * BaselineDocumentPathComparator, so the second documents never affect the order of two pairs.
 */
package tr.com.privelia.plugin;

import java.util.Comparator;

import tr.com.privelia.plugin.dto.CommonBaselineDocumentPair;

/**
 * Orders pairs of common documents as BaselineDocumentPathComparator orders their first documents.
 */
public class CommonDocumentPathComparator implements Comparator<CommonBaselineDocumentPair> {

    private final BaselineDocumentPathComparator documentComparator = new BaselineDocumentPathComparator();

    @Override
    public int compare(CommonBaselineDocumentPair pair1, CommonBaselineDocumentPair pair2) {
        return documentComparator.compare(pair1.getFirstDocument(), pair2.getFirstDocument());
    }
}
