// Stands in for Confluence's ContentNode so the app can run here.
package com.atlassian.confluence.pages;

/**
 * A page's place in a content tree.
 */
public class ContentNode {

    private Page page;

    public ContentNode(Page page) {
        this.page = page;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }
}
