/*
 * Decides whether a Confluence web item is shown, using the group settings kept by
 * PluginSettingsData. For each of view, edit, delete and export, a user is allowed when that
 * action's all-groups flag is unset, empty or "on". A user is also allowed when any of their
 * groups appears in that action's selected list. shouldDisplay hides the item from anonymous users
 * and otherwise shows it when view or edit is allowed. The public isIn methods apply the same
 * rules for all four actions.
 */
package tr.com.privelia.plugin.utils;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.user.User;

import java.util.List;

public class UserHasCondition extends BaseConfluenceCondition {

	/**
	 * Built in the constructor from the settings factory; each check reads the stored settings
	 * again, so saved changes apply on the next call.
	 */
	private PluginSettingsData pluginSettingsData;

	private UserAccessor userAccessor;

	public UserHasCondition(PluginSettingsFactory pluginSettingsFactory,
							UserAccessor userAccessor) {

		this.pluginSettingsData = new PluginSettingsData(pluginSettingsFactory);
		this.userAccessor = userAccessor;
	}

	/**
	 * Loads the user by name, lists every group they belong to and stops at the first one found in
	 * the view selection.
	 */
	private Boolean isGivenUserNameMemberOfASelectedGroupForView(String userName) {

		Boolean bool = false;
		User user = userAccessor.getUserByName(userName);
		List<String> userGroups = Utils.getGroupNamesForUser(user);
		List<String> selectedGroups = pluginSettingsData
				.getUserGroupsForViewAsList();
		for (String tempGroup : userGroups) {
			if (selectedGroups.contains(tempGroup)) {
				bool = true;
				break;
			}
		}
		return bool;

	}

	/**
	 * Same test as view, against the edit selection; it checks every group instead of stopping
	 * early, which gives the same result.
	 */
	private Boolean isGivenUserNameMemberOfASelectedGroupForEdit(String userName) {
		Boolean bool = false;
		User user = userAccessor.getUserByName(userName);
		List<String> userGroups = Utils.getGroupNamesForUser(user);
		List<String> selectedGroups = pluginSettingsData
				.getUserGroupsForEditAsList();
		for (String tempGroup : userGroups) {
			if (selectedGroups.contains(tempGroup)) {
				bool = true;
			}
		}
		return bool;

	}

	/**
	 * The selection comes from getUserGroupsForDeleteAsList, which falls back to the edit
	 * selection when no delete selection is stored.
	 */
	private Boolean isGivenUserNameMemberOfASelectedGroupForDelete(
			String userName) {
		Boolean bool = false;
		User user = userAccessor.getUserByName(userName);

		List<String> userGroups = Utils.getGroupNamesForUser(user);
		List<String> selectedGroups = pluginSettingsData
				.getUserGroupsForDeleteAsList();
		for (String tempGroup : userGroups) {
			if (selectedGroups.contains(tempGroup)) {
				bool = true;
			}
		}

		return bool;
	}

	private Boolean isGivenUserNameMemberOfASelectedGroupForExport(
			String userName) {
		Boolean bool = false;
		User user = userAccessor.getUserByName(userName);

		List<String> userGroups = Utils.getGroupNamesForUser(user);
		List<String> selectedGroups = pluginSettingsData
				.getUserGroupsForExportAsList();
		for (String tempGroup : userGroups) {
			if (selectedGroups.contains(tempGroup)) {
				bool = true;
			}
		}

		return bool;
	}

	/**
	 * A missing or empty flag counts as all groups, as does "on"; any other stored text, such as
	 * "false", leaves the decision to group membership.
	 */
	private Boolean isAllGroupsSelectedForView() {
		Boolean bool = false;
		String selected = (pluginSettingsData.getAllUserGroupsForView() == null ? ""
				: pluginSettingsData.getAllUserGroupsForView().toString());
		if (selected.contentEquals("") || selected.contentEquals("on")) {
			bool = true;
		}
		return bool;
	}

	private Boolean isAllGroupsSelectedForEdit() {
		Boolean bool = false;
		String selected = (pluginSettingsData.getAllUserGroupsForEdit() == null ? ""
				: pluginSettingsData.getAllUserGroupsForEdit().toString());
		if (selected.contentEquals("") || selected.contentEquals("on")) {
			bool = true;
		}
		return bool;
	}

	/**
	 * The delete flag read here also falls back to the edit flag when it is unset.
	 */
	private Boolean isAllGroupsSelectedForDelete() {
		Boolean bool = false;

		String selected = (pluginSettingsData.getAllUserGroupsForDelete() == null ? ""
				: pluginSettingsData.getAllUserGroupsForDelete().toString());

		if (selected.contentEquals("") || selected.contentEquals("on")) {
			bool = true;
		}
		return bool;
	}

	private Boolean isAllGroupsSelectedForExport() {
		Boolean bool = false;

		String selected = (pluginSettingsData.getAllUserGroupsForExport() == null ? ""
				: pluginSettingsData.getAllUserGroupsForExport().toString());
		if (selected.contentEquals("") || selected.contentEquals("on")) {
			bool = true;
		}
		return bool;
	}

	/**
	 * The flag is checked first, so the user and group lookups run only when not every group is
	 * allowed.
	 */
	public Boolean isInEditGroups(String userName) {

		Boolean permission = false;
		if (isAllGroupsSelectedForEdit()
				|| isGivenUserNameMemberOfASelectedGroupForEdit(userName)) {
			permission = true;
		}

		return permission;
	}

	public Boolean isInViewGroups(String userName) {

		Boolean permission = false;
		if (isAllGroupsSelectedForView()
				|| isGivenUserNameMemberOfASelectedGroupForView(userName)) {
			permission = true;
		}
		return permission;
	}

	public Boolean isInDeleteGroups(String userName) {

		Boolean permission = false;

		if (isAllGroupsSelectedForDelete()
				|| isGivenUserNameMemberOfASelectedGroupForDelete(userName)) {
			permission = true;
		}
		return permission;
	}

	public Boolean isInExportGroups(String userName) {

		Boolean permission = false;

		if (isAllGroupsSelectedForExport()
				|| isGivenUserNameMemberOfASelectedGroupForExport(userName)) {
			permission = true;
		}
		return permission;
	}

	/**
	 * Delete and export are not consulted here. The early all-groups test skips reading the user
	 * name, and after it only membership in a selected view or edit group can make the result
	 * true.
	 */
	@Override
	protected boolean shouldDisplay(WebInterfaceContext context) {
		ConfluenceUser currentUser = context.getCurrentUser();
		if (currentUser == null) {
			return false;
		}

		if (isAllGroupsSelectedForView() || isAllGroupsSelectedForEdit()) {
			return true;
		}

		String currentUserName = currentUser.getName();

		return isInViewGroups(currentUserName)
				|| isInEditGroups(currentUserName);
	}
}
