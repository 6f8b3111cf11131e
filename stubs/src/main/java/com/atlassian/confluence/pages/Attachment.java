// Stands in for Confluence's Attachment so the app can run here.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * One version of a file attached to a page. Older versions are objects of their own, linked to
 * the latest one as their original version.
 */
public class Attachment extends ContentEntityObject {

    private Attachment originalVersion;
    private AbstractPage container;

    /**
     * The latest version for an older one; null for the latest version itself.
     */
    public Attachment getOriginalVersion() {
        return originalVersion;
    }

    public void setOriginalVersion(Attachment originalVersion) {
        this.originalVersion = originalVersion;
    }

    public Long getOriginalVersionId() {
        return originalVersion == null ? null : originalVersion.getId();
    }

    public boolean isLatestVersion() {
        return originalVersion == null;
    }

    /**
     * The page that the file is attached to.
     */
    public AbstractPage getContainer() {
        return container;
    }

    public void setContainer(AbstractPage container) {
        this.container = container;
    }

    public String getSpaceKey() {
        return container == null ? null : container.getSpaceKey();
    }

    public String getDownloadPath() {
        return "/download/attachments/" + (container == null ? 0 : container.getId()) + "/"
                + URLEncoder.encode(getTitle(), StandardCharsets.UTF_8).replace("+", "%20") + "?version=" + getVersion();
    }
}
