/*
 * Framework-neutral page operations that read their inputs from a request adapter: subpages of a
 * page, the baselines a page belongs to, a space's top-level pages, and a rendered tree component.
 */
package tr.com.privelia.plugin.rest.core;

import tr.com.privelia.plugin.rest.context.HttpRequestAdapter;
import tr.com.privelia.plugin.rest.context.ResponseFactory;

public interface PagesServiceCore {
    Object getSubpagesOfPage(final HttpRequestAdapter req, ResponseFactory responseFactory);
    Object getBelongingBaselines(HttpRequestAdapter req, ResponseFactory responseFactory);
    Object getTopLevelPagesForSpace(HttpRequestAdapter req, ResponseFactory responseFactory);
    Object renderTreeComponent(HttpRequestAdapter req, ResponseFactory responseFactory);
}
