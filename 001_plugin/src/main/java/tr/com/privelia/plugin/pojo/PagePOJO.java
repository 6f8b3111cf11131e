package tr.com.privelia.plugin.pojo;

import java.util.List;

/**
 * Page of a v1 baseline, which carries its attachments inline.
 */
public class PagePOJO extends Document {

    private static final long serialVersionUID = 1L;

    private String pageId;
    private List<AttachmentPOJO> attachments;

    public PagePOJO() {
        // For deserialization purposes
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * May be null for pages stored without attachments.
     */
    public List<AttachmentPOJO> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<AttachmentPOJO> attachments) {
        this.attachments = attachments;
    }
}
