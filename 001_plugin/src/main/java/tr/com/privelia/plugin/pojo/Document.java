package tr.com.privelia.plugin.pojo;

import java.io.Serializable;
import java.util.Date;

/**
 * Common fields of a stored page or attachment. Field names equal the getter stems, because stored
 * objects are read back by JSON field name and by getter name through reflection. The type field is
 * "page" or "attachment".
 */
public abstract class Document implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String type;
    private String pagePath;
    private String version;
    private String url;
    private Date creationDate;

    protected Document() {
        // For deserialization purposes
    }

    protected Document(String title, String type, String pagePath, String version, String url, Date creationDate) {
        this.title = title;
        this.type = type;
        this.pagePath = pagePath;
        this.version = version;
        this.url = url;
        this.creationDate = creationDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPagePath() {
        return pagePath;
    }

    public void setPagePath(String pagePath) {
        this.pagePath = pagePath;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }
}
