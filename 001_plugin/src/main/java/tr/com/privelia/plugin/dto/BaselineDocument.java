/*
 * Mutable contract shared by baseline pages and attachments. Id, title, path, version, URL and
 * creation date have setters, while the type has only a getter.
 */
package tr.com.privelia.plugin.dto;

import java.util.Date;

public interface BaselineDocument {

    String getId();

    void setId(String id);

    String getTitle();

    void setTitle(String title);

    String getPath();

    void setPath(String path);

    String getVersion();

    void setVersion(String version);

    String getUrl();

    void setUrl(String url);

    Date getCreationDate();

    void setCreationDate(Date creationDate);

    BaselineDocumentType getType();
}
