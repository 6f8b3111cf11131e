/*
 * A page document that holds its own attachment list and reports its type as PAGE. That type is
 * what lets BaselineImpl cast it to BaselinePage and index it by id.
 */
package tr.com.privelia.plugin.dto.impl;

import java.util.Date;
import java.util.List;

import tr.com.privelia.plugin.dto.BaselineAttachment;
import tr.com.privelia.plugin.dto.BaselineDocumentType;
import tr.com.privelia.plugin.dto.BaselinePage;

public class BaselinePageImpl extends BaselineDocumentImpl implements BaselinePage {

    private List<BaselineAttachment> attachments;

    public BaselinePageImpl(String id, String title, String path, String version, String url, Date creationDate,
            List<BaselineAttachment> attachments) {
        super(id, title, path, version, url, creationDate);
        // The list is stored as given rather than copied, so later changes by the caller show
        // through getAttachments. A null list is accepted.
        this.attachments = attachments;
    }

    @Override
    public List<BaselineAttachment> getAttachments() {
        return attachments;
    }

    @Override
    public void setAttachments(List<BaselineAttachment> attachments) {
        // Replaces the whole list reference; the list that BaselineImpl indexed is not touched.
        this.attachments = attachments;
    }

    @Override
    public BaselineDocumentType getType() {
        return BaselineDocumentType.PAGE;
    }

}
