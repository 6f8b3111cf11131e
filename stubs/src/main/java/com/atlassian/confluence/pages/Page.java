// Stands in for Confluence's Page so the app can run here.
package com.atlassian.confluence.pages;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a space's page tree.
 */
public class Page extends AbstractPage {

    private Page parent;
    private final List<Page> children = new ArrayList<>();

    public Page getParent() {
        return parent;
    }

    public void setParent(Page parent) {
        this.parent = parent;
    }

    /**
     * The immediate children (current pages), in order; the list is the page's own.
     */
    public List<Page> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /**
     * From the top-level page down to the parent.
     */
    public List<Page> getAncestors() {
        List<Page> ancestors = new ArrayList<>();
        for (Page p = parent; p != null; p = p.getParent()) {
            ancestors.add(0, p);
        }
        return ancestors;
    }

    public List<Page> getDescendants() {
        List<Page> descendants = new ArrayList<>();
        for (Page child : children) {
            descendants.add(child);
            descendants.addAll(child.getDescendants());
        }
        return descendants;
    }

    public String getDisplayTitle() {
        return getTitle();
    }
}
