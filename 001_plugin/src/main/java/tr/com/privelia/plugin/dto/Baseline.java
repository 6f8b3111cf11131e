/*
 * Declares the full view of a baseline on top of its summary: creator, space key, keyword, page
 * ids, pages with their attachments, document lists split by kind, and totals. Documents can also
 * be counted through a type query or through its text form, and a page can be fetched by id.
 */
package tr.com.privelia.plugin.dto;

import java.util.Date;
import java.util.List;
import java.util.Set;

import tr.com.privelia.plugin.exception.UnhandledEnumValueException;

public interface Baseline extends BaselineSummary {

    @Override
    Date getCreationDate();

    String getSpaceKey();

    String getCreator();

    String getKeyword();

    Set<String> getPageIds();

    List<BaselinePage> getPages();

    List<BaselineDocument> getAllDocuments();

    List<BaselineDocument> getPageDocuments();

    List<BaselineDocument> getAttachmentDocuments();

    int getTotalPageCount();

    int getTotalAttachmentCount();

    int getTotalDocumentCount();

    /**
     * The typed count fails with UnhandledEnumValueException, while the string form declares a
     * plain Exception and so also covers text that is not a valid query.
     */
    int getTotalDocumentCountByType(BaselineDocumentTypeQuery documentTypeQuery) throws UnhandledEnumValueException;

    int getTotalDocumentCountByTypeStr(String documentType) throws Exception;

    BaselinePage getPageById(String pageId);

    boolean isPaginated();
}
