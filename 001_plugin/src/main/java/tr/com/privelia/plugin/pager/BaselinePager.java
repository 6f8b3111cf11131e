/*
 * Splits the documents of one query type in a baseline into pages of 100 and builds the view of
 * one page. The constructor counts matching documents and derives the last page number.
 * getViewPage checks the page number, then fetches, sorts and slices the documents. It then drops
 * the ones whose page id is not permitted and wraps the rest in a BaselineViewPage. That view
 * reads the single-page and last-page state back from its enclosing pager.
 */
package tr.com.privelia.plugin.pager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import tr.com.privelia.plugin.BaselineDocumentPathComparator;
import tr.com.privelia.plugin.dto.Baseline;
import tr.com.privelia.plugin.dto.BaselineAttachment;
import tr.com.privelia.plugin.dto.BaselineDocument;
import tr.com.privelia.plugin.dto.BaselineDocumentType;
import tr.com.privelia.plugin.dto.BaselineDocumentTypeQuery;
import tr.com.privelia.plugin.exception.UnhandledEnumValueException;

public class BaselinePager {
  public static final int DOCUMENT_PER_PAGE = 100;

  private Baseline baseline;
  private int lastPageNumber;
  private boolean isSinglePage;
  private int totalDocumentCount;
  private BaselineDocumentTypeQuery documentType;

  public BaselinePager(Baseline baseline, BaselineDocumentTypeQuery documentType) throws UnhandledEnumValueException {
    this.documentType = documentType;
    this.totalDocumentCount = baseline.getTotalDocumentCountByType(documentType);
    this.baseline = baseline;
    // Ceiling division with at least one page: 250 documents give 249/100+1 = 3 and 100 give 1.
    // With 0 documents, -1/100 truncates to 0, so an empty baseline still has page 1.
    this.lastPageNumber = (totalDocumentCount - 1) / DOCUMENT_PER_PAGE + 1;
    this.isSinglePage = lastPageNumber == 1;
  }

  /**
   * Throws IllegalArgumentException for a page outside 1..lastPageNumber, and
   * UnhandledEnumValueException for a query type not matched below.
   */
  public BaselineViewPage getViewPage(int pageNumber, Set<String> permittedPageIds) throws UnhandledEnumValueException {
    validatePageNumber(pageNumber);
    List<BaselineDocument> baselineDocuments;

    if (BaselineDocumentTypeQuery.PAGE.equals(documentType)) {
      baselineDocuments = baseline.getPageDocuments();
    } else if (BaselineDocumentTypeQuery.ATTACHMENT.equals(documentType)) {
      baselineDocuments = baseline.getAttachmentDocuments();
    } else if (BaselineDocumentTypeQuery.ANY_DOCUMENT.equals(documentType)) {
      baselineDocuments = baseline.getAllDocuments();
    } else {
      throw new UnhandledEnumValueException();
    }

    // Sorting by path before slicing keeps each page's contents in a consistent order across
    // calls.
    baselineDocuments.sort(new BaselineDocumentPathComparator());

    // Zero-based inclusive bounds: page 3 covers indexes 200 to 299.
    int firstIndex = (pageNumber - 1) * DOCUMENT_PER_PAGE;
    int lastIndex = firstIndex + DOCUMENT_PER_PAGE - 1;

    List<BaselineDocument> pageDocuments = new ArrayList<>();
    int currentDocumentIndex = firstIndex;
    // A paginated baseline is taken to hold only this page, so its whole list is used and the
    // index is advanced past it instead of slicing by position.
    if (baseline.isPaginated()) {
      pageDocuments.addAll(baselineDocuments);
      currentDocumentIndex += baselineDocuments.size();
    } else {
      while (currentDocumentIndex < totalDocumentCount && currentDocumentIndex <= lastIndex) {
        pageDocuments.add(baselineDocuments.get(currentDocumentIndex));
        currentDocumentIndex++;
      }
    }

    // On the final page, lastIndex is pulled back to the last real document. With 250 documents,
    // page 3 ends with currentDocumentIndex 250, so lastIndex becomes 249 and the reported last
    // number is 250.
    if (currentDocumentIndex >= totalDocumentCount) {
      lastIndex = currentDocumentIndex - 1;
    }
    // Filtering runs after the range is fixed, so the first and last numbers describe the
    // unfiltered slice even when fewer documents remain. Pages pass on their own id, attachments
    // pass on their parent page id, and any other type is dropped.
    pageDocuments = pageDocuments.stream()
        .filter(document -> {
          if (document.getType() == BaselineDocumentType.PAGE) {
            return permittedPageIds.contains(document.getId());
          } else if (document.getType() == BaselineDocumentType.ATTACHMENT) {
            return permittedPageIds.contains(((BaselineAttachment) document).getPageId());
          }
          return false;
        }).collect(Collectors.toList());

    // Numbers are one-based. An empty baseline reports first 0, and last 0 because lastIndex
    // became -1.
    return new BaselineViewPage(pageDocuments, pageNumber, totalDocumentCount > 0 ? firstIndex + 1 : 0, lastIndex + 1);
  }

  private void validatePageNumber(int pageNumber) {
    if (pageNumber <= 0) {
      throw new IllegalArgumentException("pageNumber must be greater than zero!");
    } else if (pageNumber > lastPageNumber) {
      throw new IllegalArgumentException("pageNumber is too high!");
    }
  }

  /**
   * Non-static, so isSinglePage and getLastPageNumber read the enclosing pager's fields.
   */
  public class BaselineViewPage {
    private List<BaselineDocument> documents;
    private int pageNumber;
    private int firstDocumentNumber;
    private int lastDocumentNumber;

    BaselineViewPage(List<BaselineDocument> documents, int pageNumber, int firstDocumentNumber, int lastDocumentNumber) {
      this.documents = documents;
      this.pageNumber = pageNumber;
      this.firstDocumentNumber = firstDocumentNumber;
      this.lastDocumentNumber = lastDocumentNumber;
    }

    public boolean isSinglePage() {
      return BaselinePager.this.isSinglePage;
    }

    public int getLastPageNumber() {
      return BaselinePager.this.lastPageNumber;
    }

    public List<BaselineDocument> getDocuments() {
      return documents;
    }

    public int getPageNumber() {
      return pageNumber;
    }

    public int getFirstDocumentNumber() {
      return firstDocumentNumber;
    }

    public int getLastDocumentNumber() {
      return lastDocumentNumber;
    }
  }
}
