// Stands in for Confluence's ConversionContext so the app can run here.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.renderer.PageContext;

/**
 * What a conversion renders for.
 */
public interface ConversionContext {

    PageContext getPageContext();
}
