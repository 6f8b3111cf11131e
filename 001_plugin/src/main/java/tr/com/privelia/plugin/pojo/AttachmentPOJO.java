package tr.com.privelia.plugin.pojo;

/**
 * Attachment of a v1 baseline page. It refers back to its page, whose id it belongs to.
 */
public class AttachmentPOJO extends Document {

    private static final long serialVersionUID = 1L;

    private String id;
    private PagePOJO parentPage;

    public AttachmentPOJO() {
        // For deserialization purposes
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PagePOJO getParentPage() {
        return parentPage;
    }

    public void setParentPage(PagePOJO parentPage) {
        this.parentPage = parentPage;
    }
}
