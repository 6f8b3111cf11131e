/*
 * Version 2 page document that adds an id and reports its type as "page", both through getType and
 * through the value passed to the parent constructor. The no-argument constructor leaves all
 * fields unset for deserialization.
 */
package tr.com.privelia.plugin.pojo.v2;

import java.util.Date;

public class PagePOJOv2 extends DocumentV2 {
  private static final long serialVersionUID = -5638389237270075792L;
  private String id;

  public PagePOJOv2(String title, String pagePath, String version, String url, Date creationDate,
                    String id) {
    super(title, "page", pagePath, version, url, creationDate);
    this.id = id;
  }

  public PagePOJOv2() {
    // For deserialization purposes
  }

  @Override
  public String getType() {
    return "page";
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }
}
