/*
 * Finds group names for a query and page, leaving out already selected groups, and builds the
 * response through the factory.
 */
package tr.com.privelia.plugin.rest.core;

import java.util.List;

import tr.com.privelia.plugin.rest.context.ResponseFactory;

public interface GroupRestServiceCore {
    Object searchGroups(String query, int page, List<String> selectedGroups, ResponseFactory responseFactory);
}
