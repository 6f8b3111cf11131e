/*
 * Group search endpoint contract with paging and the groups already selected.
 */
package tr.com.privelia.plugin.rest;

import java.util.List;

@SuppressWarnings("RedundantThrows")
public interface GroupRestService<K,T> {

    T searchGroups(String query, int page, List<String> selectedGroups);

}
