/*
 * Builds one page of group search results as JSON. All group names from Utils are filtered by a
 * case-insensitive substring match that also skips already selected groups. A window of up to 10
 * names is then cut out for the requested 1-based page. The JSON holds a "groups" array of objects
 * with a "name", plus a "more" flag that tells whether matches remain after this page.
 */
package tr.com.privelia.plugin.rest.core.impl;

import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.json.jsonorg.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tr.com.privelia.plugin.rest.context.ResponseFactory;
import tr.com.privelia.plugin.rest.core.GroupRestServiceCore;
import tr.com.privelia.plugin.utils.Utils;

public class GroupRestServiceCoreImpl implements GroupRestServiceCore {

    /**
     * Page size, used both for the start offset and for the window length.
     */
    private static final int MAX_RESULT_COUNT = 10;

    @Override
    public Object searchGroups(String query, int page, List<String> selectedGroups, ResponseFactory responseFactory) {
        return responseFactory.ok(generateGroupsJson(query, page, selectedGroups)).type("application/json").build();
    }

    private String generateGroupsJson(String query, int page, List<String> selectedGroups) {

        List<String> foundGroupNames = getGroupNamesByQuery(query, selectedGroups);

        int totalGroupCount = foundGroupNames.size();

        // Pages are 1-based, and page 0 or a negative page clamps to index 0. For example, page 3
        // gives a start of 20 and a tentative end of 29.
        int startIndex = Math.max((page - 1) * MAX_RESULT_COUNT, 0);
        int endIndex = startIndex + MAX_RESULT_COUNT - 1; //since we fetch groups starting with start Index, we have to decrease by 1.

        // The end is clipped to the last match. With 25 matches, page 3 ends at 24 and returns 5
        // names; with no matches, the end becomes -1.
        if (endIndex >= totalGroupCount) {
            endIndex = totalGroupCount - 1;
        }

        // With 25 matches, page 2 ends at 19, which is below 24, so more is true; page 3 ends at
        // 24, so more is false.
        boolean more = endIndex < totalGroupCount - 1;

        // a page past the last group yields an empty result
        List<String> groupNamesInPage = startIndex <= endIndex
                ? foundGroupNames.subList(startIndex, endIndex + 1) //sublist takes startIndex as inclusive, endIndex as exclusive.
                : new ArrayList<>();

        // Each name is wrapped in its own object under the key "name", not sent as a bare string.
        final JSONArray groupsJsonArray = new JSONArray();
        for (String groupName : groupNamesInPage) {
            final JSONObject groupJson = new JSONObject();
            groupJson.put("name", groupName);
            groupsJsonArray.put(groupJson);
        }

        final JSONObject groupsJson = new JSONObject();
        groupsJson.put("groups", groupsJsonArray);
        groupsJson.put("more", more);

        return groupsJson.toString();
    }

    private List<String> getGroupNamesByQuery(String query, List<String> selectedGroups) {

        // A missing selected list is treated as empty, so no group is excluded.
        if (selectedGroups == null) {
            selectedGroups = new ArrayList<>();
        }

        // The query is trimmed and lowercased, and each name is lowercased below, so the match
        // ignores case; a null or blank query matches every group.
        query = query != null ? query.trim().toLowerCase() : "";

        List<String> foundGroupNames = new ArrayList<>();

        List<String> allGroupNames = Utils.getAllGroupNames();

        for (String groupName : allGroupNames) {
            // Exclusion uses exact, case-sensitive equality against the selected names, and
            // matches keep the order Utils returns.
            if (groupName.toLowerCase().contains(query) && !selectedGroups.contains(groupName)) {
                foundGroupNames.add(groupName);
            }
        }

        return foundGroupNames;
    }

}
