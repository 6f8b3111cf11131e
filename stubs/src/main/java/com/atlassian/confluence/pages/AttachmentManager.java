// Stands in for Confluence's AttachmentManager so the app can run here.
package com.atlassian.confluence.pages;

import java.util.List;

public interface AttachmentManager {

    /**
     * Every version of the attachment, newest first.
     */
    List<Attachment> getAllVersions(Attachment attachment);
}
