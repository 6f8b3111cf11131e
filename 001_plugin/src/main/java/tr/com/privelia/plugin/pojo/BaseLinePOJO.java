package tr.com.privelia.plugin.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * A stored v1 baseline: its name, dates, creator, keyword (baselineKey), space key and its pages.
 * The v2 form keeps its pages in separate content parts, so the page list is empty there.
 */
public class BaseLinePOJO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private Date baselineDate;
    private Date createDate;
    private String creator;
    private String baselineKey;
    private String space;
    private List<PagePOJO> pages = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getBaselineDate() {
        return baselineDate;
    }

    public void setBaselineDate(Date baselineDate) {
        this.baselineDate = baselineDate;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getBaselineKey() {
        return baselineKey;
    }

    public void setBaselineKey(String baselineKey) {
        this.baselineKey = baselineKey;
    }

    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    /**
     * Never null: a stored baseline without pages reads as an empty list.
     */
    public List<PagePOJO> getPages() {
        return pages;
    }

    public void setPages(List<PagePOJO> pages) {
        this.pages = pages;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, baselineDate, createDate, creator, baselineKey, space, pages);
    }

    /**
     * Compares the fields only; subclasses check the exact class themselves.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BaseLinePOJO)) {
            return false;
        }
        BaseLinePOJO other = (BaseLinePOJO) obj;
        return Objects.equals(name, other.name) && Objects.equals(baselineDate, other.baselineDate)
                && Objects.equals(createDate, other.createDate) && Objects.equals(creator, other.creator)
                && Objects.equals(baselineKey, other.baselineKey) && Objects.equals(space, other.space)
                && Objects.equals(pages, other.pages);
    }
}
