package tr.com.privelia.plugin.pojo.v2;

import java.util.Date;

/**
 * Attachment document identified by its id, with the id of the page it belongs to.
 */
public class AttachmentPOJOv2 extends DocumentV2 {
    private static final long serialVersionUID = 1L;
    private String id;
    private String pageId;

    public AttachmentPOJOv2(String title, String pagePath, String version, String url, Date creationDate,
                            String id, String pageId) {
        super(title, "attachment", pagePath, version, url, creationDate);
        this.id = id;
        this.pageId = pageId;
    }

    public AttachmentPOJOv2() {
        // For deserialization purposes
    }

    /**
     * Always "attachment", whatever type value the instance holds.
     */
    @Override
    public String getType() {
        return "attachment";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
}
