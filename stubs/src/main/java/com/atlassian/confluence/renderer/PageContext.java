// Stands in for Confluence's PageContext so the app can run here.
package com.atlassian.confluence.renderer;

import com.atlassian.confluence.core.ContentEntityObject;

/**
 * The content that a rendering belongs to.
 */
public class PageContext {

    private final ContentEntityObject entity;

    public PageContext(ContentEntityObject entity) {
        this.entity = entity;
    }

    public ContentEntityObject getEntity() {
        return entity;
    }
}
