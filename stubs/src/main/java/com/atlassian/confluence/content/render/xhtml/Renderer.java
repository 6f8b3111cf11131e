// Stands in for Confluence's Renderer so the app can run here.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;

/**
 * Turns content into XHTML for viewing or export.
 */
public interface Renderer {

    String render(ContentEntityObject content, ConversionContext context);
}
