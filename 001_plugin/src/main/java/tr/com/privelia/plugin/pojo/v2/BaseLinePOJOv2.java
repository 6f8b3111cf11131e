/*
 * Extends the base baseline POJO with counts for content split into parts: total parts, content
 * page size, page and attachment totals, and per-part page and attachment counts held in int
 * arrays. Plain getters and setters store and return the arrays as the same references. hashCode
 * and equals start from the parent's versions and add each new field, comparing the arrays by
 * content.
 */
package tr.com.privelia.plugin.pojo.v2;

import java.util.Arrays;

import tr.com.privelia.plugin.pojo.BaseLinePOJO;

public class BaseLinePOJOv2 extends BaseLinePOJO {

  /**
   * Fixed serialization id; changing it stops Java deserialization of instances serialized under
   * the current value.
   */
  private static final long serialVersionUID = -5235585918745550426L;
  private int totalContentParts;
  private int contentPageSize;
  private int pageCount;
  private int attachmentCount;
  private int[] pagesPerPart;
  private int[] attachmentsPerPart;

  public int getTotalContentParts() {
    return totalContentParts;
  }

  public void setTotalContentParts(int totalContentParts) {
    this.totalContentParts = totalContentParts;
  }

  public int getContentPageSize() {
    return contentPageSize;
  }

  public void setContentPageSize(int contentPageSize) {
    this.contentPageSize = contentPageSize;
  }

  public int getPageCount() {
    return pageCount;
  }

  public void setPageCount(int pageCount) {
    this.pageCount = pageCount;
  }

  public int getAttachmentCount() {
    return attachmentCount;
  }

  public void setAttachmentCount(int attachmentCount) {
    this.attachmentCount = attachmentCount;
  }

  public int[] getPagesPerPart() {
    return pagesPerPart;
  }

  public void setPagesPerPart(int[] pagesPerPart) {
    this.pagesPerPart = pagesPerPart;
  }

  public int[] getAttachmentsPerPart() {
    return attachmentsPerPart;
  }

  public void setAttachmentsPerPart(int[] attachmentsPerPart) {
    this.attachmentsPerPart = attachmentsPerPart;
  }

  /**
   * Folds each field into the parent hash with multiplier 31. Arrays.hashCode makes equal array
   * contents, or two nulls, hash alike, which matches equals.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + totalContentParts;
    result = prime * result + contentPageSize;
    result = prime * result + pageCount;
    result = prime * result + attachmentCount;
    result = prime * result + Arrays.hashCode(pagesPerPart);
    result = prime * result + Arrays.hashCode(attachmentsPerPart);
    return result;
  }

  /**
   * Checks the parent equals first, then requires the exact same runtime class, so an instance of
   * a subclass never equals one of this class. Arrays are compared element by element.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!super.equals(obj)) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    BaseLinePOJOv2 other = (BaseLinePOJOv2) obj;
    if (totalContentParts != other.totalContentParts) {
      return false;
    }
    if (contentPageSize != other.contentPageSize) {
      return false;
    }
    if (pageCount != other.pageCount) {
      return false;
    }
    if (attachmentCount != other.attachmentCount) {
      return false;
    }
    if (!Arrays.equals(pagesPerPart, other.pagesPerPart)) {
      return false;
    }
    if (!Arrays.equals(attachmentsPerPart, other.attachmentsPerPart)) {
      return false;
    }
    return true;
  }

}
