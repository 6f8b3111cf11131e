/*
 * Carries the outcome of comparing two named baselines: three document lists (left-joined,
 * right-joined, and common documents whose versions differ), each with separate page and
 * attachment counts. It also holds counts of common documents whose versions match and a flag for
 * whether the user could view all pages. The constructor sets every value and nothing changes them
 * afterwards.
 */
package tr.com.privelia.plugin.dto;

import java.util.List;

public class CompareResult {

    private final String baseline1Name;
    private final String baseline2Name;

    /**
     * Counts are passed in separately and are not derived from the lists, so nothing here keeps
     * them equal to the list sizes or to the number of pages and attachments in each list.
     */
    private int leftJoinedPageCount;
    private int leftJoinedAttachmentCount;
    private final List<BaselineDocument> leftJoinedDocuments;

    private int rightJoinedPageCount;
    private int rightJoinedAttachmentCount;
    private final List<BaselineDocument> rightJoinedDocuments;

    private int commonPagesWithDifferentVersionsCount;
    private int commonAttachmentsWithDifferentVersionsCount;
    private final List<CommonBaselineDocumentPair> commonDocumentsWithDifferentVersions;

    /**
     * Common documents whose versions match are only counted. No list of them is kept.
     */
    private int commonPagesWithSameVersionsCount;
    private int commonAttachmentsWithSameVersionsCount;

    /**
     * Holds the caller's visibility check. areBaselinesSame does not consult it.
     */
    private boolean canUserViewAllPages;

    /**
     * Stores each list by reference without copying. A null list makes areBaselinesSame throw
     * NullPointerException.
     */
    public CompareResult(
            String baseline1Name,
            String baseline2Name,
            int leftJoinedPageCount,
            int leftJoinedAttachmentCount,
            List<BaselineDocument> leftJoinedDocuments,
            int rightJoinedPageCount,
            int rightJoinedAttachmentCount,
            List<BaselineDocument> rightJoinedDocuments,
            int commonPagesWithDifferentVersionsCount,
            int commonAttachmentsWithDifferentVersionsCount,
            List<CommonBaselineDocumentPair> commonDocumentsWithDifferentVersions,
            int commonPagesWithSameVersionsCount,
            int commonAttachmentsWithSameVersionsCount,
            boolean canUserViewAllPages) {
        this.baseline1Name = baseline1Name;
        this.baseline2Name = baseline2Name;
        this.leftJoinedPageCount = leftJoinedPageCount;
        this.leftJoinedAttachmentCount = leftJoinedAttachmentCount;
        this.leftJoinedDocuments = leftJoinedDocuments;
        this.rightJoinedPageCount = rightJoinedPageCount;
        this.rightJoinedAttachmentCount = rightJoinedAttachmentCount;
        this.rightJoinedDocuments = rightJoinedDocuments;
        this.commonPagesWithDifferentVersionsCount = commonPagesWithDifferentVersionsCount;
        this.commonAttachmentsWithDifferentVersionsCount = commonAttachmentsWithDifferentVersionsCount;
        this.commonDocumentsWithDifferentVersions = commonDocumentsWithDifferentVersions;
        this.commonPagesWithSameVersionsCount = commonPagesWithSameVersionsCount;
        this.commonAttachmentsWithSameVersionsCount = commonAttachmentsWithSameVersionsCount;
        this.canUserViewAllPages = canUserViewAllPages;
    }

    public String getBaseline1Name() {
        return baseline1Name;
    }

    public String getBaseline2Name() {
        return baseline2Name;
    }

    public int getLeftJoinedPageCount() {
        return leftJoinedPageCount;
    }

    public int getLeftJoinedAttachmentCount() {
        return leftJoinedAttachmentCount;
    }

    public List<BaselineDocument> getLeftJoinedDocuments() {
        return leftJoinedDocuments;
    }

    public int getRightJoinedPageCount() {
        return rightJoinedPageCount;
    }

    public int getRightJoinedAttachmentCount() {
        return rightJoinedAttachmentCount;
    }

    public List<BaselineDocument> getRightJoinedDocuments() {
        return rightJoinedDocuments;
    }

    public int getCommonPagesWithDifferentVersionsCount() {
        return commonPagesWithDifferentVersionsCount;
    }

    public int getCommonAttachmentsWithDifferentVersionsCount() {
        return commonAttachmentsWithDifferentVersionsCount;
    }

    public List<CommonBaselineDocumentPair> getCommonDocumentsWithDifferentVersions() {
        return commonDocumentsWithDifferentVersions;
    }

    public int getCommonPagesWithSameVersionsCount() {
        return commonPagesWithSameVersionsCount;
    }

    public int getCommonAttachmentsWithSameVersionsCount() {
        return commonAttachmentsWithSameVersionsCount;
    }

    public boolean canUserViewAllPages() {
        return canUserViewAllPages;
    }

    /**
     * Same means all three lists are empty. For example, five common same-version pages with empty
     * lists gives true, while a single right-joined attachment gives false. The counts and the
     * view flag are ignored, so when the user could not view all pages the result can still report
     * true.
     */
    public boolean areBaselinesSame() {
        return leftJoinedDocuments.isEmpty() && rightJoinedDocuments.isEmpty() && commonDocumentsWithDifferentVersions.isEmpty();
    }
}
