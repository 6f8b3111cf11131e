// Stands in for Confluence's AbstractPage so the app can run here.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.spaces.Space;

import java.util.ArrayList;
import java.util.List;

/**
 * One version of a page. A historical version is an object of its own, with its own id, linked to
 * the current page as its original version.
 */
public abstract class AbstractPage extends ContentEntityObject {

    private String versionComment;
    private Space space;
    private AbstractPage originalVersionPage;
    private List<Attachment> attachments = new ArrayList<>();

    public String getVersionComment() {
        return versionComment;
    }

    public void setVersionComment(String versionComment) {
        this.versionComment = versionComment;
    }

    public Space getSpace() {
        return space;
    }

    public void setSpace(Space space) {
        this.space = space;
    }

    public String getSpaceKey() {
        return space == null ? null : space.getKey();
    }

    /**
     * The current page for a historical version; null for the current page itself.
     */
    public AbstractPage getOriginalVersionPage() {
        return originalVersionPage;
    }

    public void setOriginalVersionPage(AbstractPage originalVersionPage) {
        this.originalVersionPage = originalVersionPage;
    }

    public Long getOriginalVersionId() {
        return originalVersionPage == null ? null : originalVersionPage.getId();
    }

    /**
     * The current version: the page itself when it is current.
     */
    public AbstractPage getLatestVersion() {
        return originalVersionPage == null ? this : originalVersionPage;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public PageContext toPageContext() {
        return new PageContext(this);
    }
}
