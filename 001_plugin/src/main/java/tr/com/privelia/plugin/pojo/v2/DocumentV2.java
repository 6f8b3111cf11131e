/*
 * Abstract base for version 2 documents; its protected constructors either forward every field to
 * Document or leave them unset for deserialization.
 */
package tr.com.privelia.plugin.pojo.v2;

import java.util.Date;

import tr.com.privelia.plugin.pojo.Document;

public abstract class DocumentV2 extends Document {
  protected DocumentV2(String title, String type, String pagePath, String version, String url,
                       Date creationDate) {
    super(title, type, pagePath, version, url, creationDate);
  }

  protected DocumentV2() {
    // For deserialization purposes
  }
}
