// Stands in for Confluence's DefaultConversionContext so the app can run here.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.renderer.PageContext;

public class DefaultConversionContext implements ConversionContext {

    private final PageContext pageContext;

    public DefaultConversionContext(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    @Override
    public PageContext getPageContext() {
        return pageContext;
    }
}
