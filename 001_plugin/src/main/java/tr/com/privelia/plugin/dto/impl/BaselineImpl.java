/*
 * Builds a baseline from a flat list of documents. Each constructor hands the list to
 * generateDocumentCollections, which sorts it into a page list, an attachment list and a map of
 * pages keyed by id; the getters then read those collections. In paginated mode the caller
 * supplies the total page and attachment counts, which may exceed what the held list contains. In
 * the other mode the totals are the sizes of the sorted lists. Every count query by type resolves
 * to the two stored totals.
 */
package tr.com.privelia.plugin.dto.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tr.com.privelia.plugin.dto.Baseline;
import tr.com.privelia.plugin.dto.BaselineAttachment;
import tr.com.privelia.plugin.dto.BaselineDocument;
import tr.com.privelia.plugin.dto.BaselineDocumentType;
import tr.com.privelia.plugin.dto.BaselineDocumentTypeQuery;
import tr.com.privelia.plugin.dto.BaselinePage;
import tr.com.privelia.plugin.exception.UnhandledEnumValueException;

public class BaselineImpl extends BaselineSummaryImpl implements Baseline {

    private String spaceKey;
    private String creator;
    private String keyword;
    private Map<String, BaselinePage> pagesById;
    private List<BaselineDocument> allDocuments;
    private List<BaselineDocument> pageDocuments;
    private List<BaselineDocument> attachmentDocuments;
    /**
     * In paginated mode these come straight from the caller, so a caller may pass 120 pages while
     * the list holds 20; nothing here checks that they agree.
     */
    private final int totalPageCount;
    private final int totalAttachmentCount;
    private final boolean isPaginated;

    public BaselineImpl(String name, Date creationDate, Date baselineDate, String spaceKey, String creator, String keyword,
            int totalPageCount, int totalAttachmentCount, List<BaselineDocument> paginatedDocuments) {
        // The superclass takes baselineDate before creationDate, so the two dates are swapped here
        // on purpose.
        super(name, baselineDate, creationDate);
        this.spaceKey = spaceKey;
        this.creator = creator;
        this.keyword = keyword;
        this.totalPageCount = totalPageCount;
        this.totalAttachmentCount = totalAttachmentCount;
        generateDocumentCollections(paginatedDocuments);
        isPaginated = true;
    }

    public BaselineImpl(String name, Date creationDate, Date baselineDate, String spaceKey, String creator, String keyword,
            List<BaselineDocument> documents) {
        super(name, baselineDate, creationDate);
        this.spaceKey = spaceKey;
        this.creator = creator;
        this.keyword = keyword;
        // This must run before the two size reads below, because until it runs pageDocuments and
        // attachmentDocuments are null. For example, 3 pages and 2 attachments give totals of 3
        // and 2, and a document count of 5.
        generateDocumentCollections(documents);
        this.totalPageCount = pageDocuments.size();
        this.totalAttachmentCount = attachmentDocuments.size();
        isPaginated = false;
    }

    /**
     * Keeps the caller's list itself as allDocuments, without copying it, and turns a null list
     * into an empty one. Documents whose type is neither PAGE nor ATTACHMENT appear only in
     * allDocuments.
     */
    private void generateDocumentCollections(List<BaselineDocument> documents) {
        allDocuments = documents;
        pagesById = new HashMap<>();
        pageDocuments = new ArrayList<>();
        attachmentDocuments = new ArrayList<>();
        if (documents == null) {
            allDocuments = new ArrayList<>();
            return;
        }
        for (BaselineDocument document : documents) {
            if (document.getType() == BaselineDocumentType.PAGE) {
                // A PAGE-typed document that does not implement BaselinePage fails here with
                // ClassCastException.
                BaselinePage page = (BaselinePage) document;
                // A repeated page id overwrites the earlier map entry, but both copies stay in
                // pageDocuments, so getPages can return fewer entries than getPageDocuments.
                pagesById.put(page.getId(), page);
                pageDocuments.add(page);
            } else if (document.getType() == BaselineDocumentType.ATTACHMENT) {
                attachmentDocuments.add(document);
            }
        }
    }

    @Override
    public String getSpaceKey() {
        return spaceKey;
    }

    @Override
    public String getCreator() {
        return creator;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public Set<String> getPageIds() {
        Set<String> pageIds = new HashSet<>();
        for (BaselineDocument document : pageDocuments) {
            pageIds.add(document.getId());
        }
        for (BaselineDocument document : attachmentDocuments) {
            // Each attachment is cast here, so an ATTACHMENT-typed document that does not
            // implement BaselineAttachment throws ClassCastException.
            pageIds.add(((BaselineAttachment) document).getPageId());
        }
        return pageIds;
    }

    @Override
    public List<BaselinePage> getPages() {
        // Returns a fresh list with one page per distinct id, in HashMap iteration order rather
        // than input order.
        return new ArrayList<>(pagesById.values());
    }

    @Override
    public List<BaselineDocument> getAllDocuments() {
        // This and the two getters below return the stored lists themselves, so callers that
        // modify them change this baseline.
        return allDocuments;
    }

    @Override
    public List<BaselineDocument> getPageDocuments() {
        return pageDocuments;
    }

    @Override
    public List<BaselineDocument> getAttachmentDocuments() {
        return attachmentDocuments;
    }

    @Override
    public int getTotalPageCount() {
        return totalPageCount;
    }

    @Override
    public int getTotalAttachmentCount() {
        return totalAttachmentCount;
    }

    @Override
    public int getTotalDocumentCount() {
        return getTotalPageCount() + getTotalAttachmentCount();
    }

    @Override
    public int getTotalDocumentCountByType(BaselineDocumentTypeQuery documentType) throws UnhandledEnumValueException {
        if (BaselineDocumentTypeQuery.PAGE.equals(documentType)) {
            return getTotalPageCount();
        } else if (BaselineDocumentTypeQuery.ATTACHMENT.equals(documentType)) {
            return getTotalAttachmentCount();
        } else if (BaselineDocumentTypeQuery.ANY_DOCUMENT.equals(documentType)) {
            return getTotalDocumentCount();
        } else {
            throw new UnhandledEnumValueException();
        }
    }

    @Override
    public int getTotalDocumentCountByTypeStr(String documentType) throws UnhandledEnumValueException {
        // Converts the string with getByValue and then applies the same three-way dispatch.
        return getTotalDocumentCountByType(BaselineDocumentTypeQuery.getByValue(documentType));
    }

    @Override
    public BaselinePage getPageById(String pageId) {
        // Returns null when no page has that id.
        return pagesById.get(pageId);
    }

    @Override
    public boolean isPaginated() {
        return isPaginated;
    }

}
