/*
 * An attachment document that adds the id of the page it belongs to and always reports its type as
 * ATTACHMENT, on top of the common document fields it inherits.
 */
package tr.com.privelia.plugin.dto.impl;

import java.util.Date;

import tr.com.privelia.plugin.dto.BaselineAttachment;
import tr.com.privelia.plugin.dto.BaselineDocumentType;

public class BaselineAttachmentImpl extends BaselineDocumentImpl implements BaselineAttachment {

    private String pageId;

    public BaselineAttachmentImpl(String id, String title, String path, String version, String url, Date creationDate, String pageId) {
        super(id, title, path, version, url, creationDate);
        this.pageId = pageId;
    }

    @Override
    public BaselineDocumentType getType() {
        // BaselineImpl uses this type to put the document in its attachment list and to cast it
        // for getPageId.
        return BaselineDocumentType.ATTACHMENT;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

}
