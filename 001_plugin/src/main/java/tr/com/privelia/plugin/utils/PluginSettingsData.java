/*
 * Keeps the plugin's group permission settings as strings in the global plugin settings, each
 * under a key built from one shared prefix. Each of view, edit, delete and export has an
 * all-groups flag and a selected-groups value, with plain getters and setters. The delete getters
 * fall back to the edit values while nothing is stored for delete. The join helpers build stored
 * strings with ":;@" between group names and "!!!" between larger parts, and the AsList readers
 * undo this by taking the part before the first "!!!" and splitting it on ":;@".
 */
package tr.com.privelia.plugin.utils;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import java.util.ArrayList;
import java.util.List;

public class PluginSettingsData {

	/**
	 * Global settings rather than space-scoped ones; every getter reads this store on each call,
	 * so nothing is cached in this object.
	 */
	private final PluginSettings pluginSettings;

	/**
	 * Prefix for every stored key below.
	 */
	private static final String PLUGIN_STORAGE_KEY = "tr.com.privelia.plugin.baseline.plugin";

	public PluginSettingsData(PluginSettingsFactory pluginSettingsFactory) {
		this.pluginSettings = pluginSettingsFactory.createGlobalSettings();
	}

	private final static String ALL_USER_GROUPS_FOR_VIEW = PLUGIN_STORAGE_KEY
			.concat(".allUserGroupsForView");
	private final static String ALL_USER_GROUPS_FOR_EDIT = PLUGIN_STORAGE_KEY
			.concat(".allUserGroupsForEdit");

	private final static String ALL_USER_GROUPS_FOR_DELETE = PLUGIN_STORAGE_KEY
			.concat(".allUserGroupsForDelete");
	private static final String ALL_USER_GROUPS_FOR_EXPORT = PLUGIN_STORAGE_KEY
			.concat(".allUserGroupsForExport");
	private final static String SELECTED_GROUPS_FOR_VIEW = PLUGIN_STORAGE_KEY
			.concat(".selectedUserGroupForView");
	private final static String SELECTED_GROUPS_FOR_EDIT = PLUGIN_STORAGE_KEY
			.concat(".selectedUserGroupForEdit");

	private final static String SELECTED_GROUPS_FOR_DELETE = PLUGIN_STORAGE_KEY
			.concat(".selectedUserGroupForDelete");

	private static final String SELECTED_GROUPS_FOR_EXPORT = PLUGIN_STORAGE_KEY
			.concat(".selectedUserGroupForExport");

	public Object getAllUserGroupsForView() {
		return pluginSettings.get(ALL_USER_GROUPS_FOR_VIEW);
	}

	public Object getAllUserGroupsForEdit() {
		return pluginSettings.get(ALL_USER_GROUPS_FOR_EDIT);
	}

	/**
	 * An unset delete flag returns the edit flag instead, so until a delete value is saved, delete
	 * follows edit.
	 */
	public Object getAllUserGroupsForDelete() {
		Object result = pluginSettings.get(ALL_USER_GROUPS_FOR_DELETE);
		if (result == null) {
			return getAllUserGroupsForEdit();
		}
		return result;
	}

	public Object getAllUserGroupsForExport() {
		return pluginSettings.get(ALL_USER_GROUPS_FOR_EXPORT);
	}

	public Object getUserGroupsForView() {
		return pluginSettings.get(SELECTED_GROUPS_FOR_VIEW);
	}

	public Object getUserGroupsForEdit() {
		return pluginSettings.get(SELECTED_GROUPS_FOR_EDIT);
	}

	/**
	 * Same fallback as the delete flag: with no stored delete selection, the edit selection is
	 * returned.
	 */
	public Object getUserGroupsForDelete() {
		Object result = pluginSettings.get(SELECTED_GROUPS_FOR_DELETE);
		if (result == null) {
			return getUserGroupsForEdit();
		}
		return result;
	}

	public Object getUserGroupsForExport() {
		return pluginSettings.get(SELECTED_GROUPS_FOR_EXPORT);
	}

	public void setAllUserGroupsForView(String value) {
		pluginSettings.put(ALL_USER_GROUPS_FOR_VIEW, value);
	}

	public void setAllUserGroupsForEdit(String value) {
		pluginSettings.put(ALL_USER_GROUPS_FOR_EDIT, value);
	}

	public void setAllUserGroupsForDelete(String value) {
		pluginSettings.put(ALL_USER_GROUPS_FOR_DELETE, value);
	}

	public void setAllUserGroupsForExport(String value) {
		pluginSettings.put(ALL_USER_GROUPS_FOR_EXPORT, value);
	}

	public void setUserGroupsForView(String value) {
		pluginSettings.put(SELECTED_GROUPS_FOR_VIEW, value);
	}

	public void setUserGroupsForEdit(String value) {
		pluginSettings.put(SELECTED_GROUPS_FOR_EDIT, value);
	}

	public void setUserGroupsForDelete(String value) {
		pluginSettings.put(SELECTED_GROUPS_FOR_DELETE, value);
	}

	public void setUserGroupsForExport(String value) {
		pluginSettings.put(SELECTED_GROUPS_FOR_EXPORT, value);
	}

	public String parameterValuesToString(String[] multiple) {
		StringBuilder sb = new StringBuilder();
		for (String pn : multiple) {
			sb.append(pn);
			sb.append(":;@");
		}
		return sb.toString().substring(0, sb.length() - 3);

	}

	/**
	 * Same join with "!!!" as the separator, so ["x","y"] becomes "x!!!y"; an empty list likewise
	 * makes substring throw.
	 */
	public String parameterValuesToString(List<String> multiple) {
		StringBuilder sb = new StringBuilder();
		for (String pn : multiple) {
			sb.append(pn);
			sb.append("!!!");
		}
		return sb.toString().substring(0, sb.length() - 3);
	}

	/**
	 * An empty list gives "" without calling the join, so nothing throws; two or more fields give
	 * "a!!!b" with no trailing separator.
	 */
	public String createGeneralSettingString(List<String> fields) {
		String fs = "";

		if (fields.size() == 1) {
			// a single entry still ends with the group separator
			fs = parameterValuesToString(fields);
			fs = fs.concat(":;@");
		} else if (fields.size() > 1) {
			fs = parameterValuesToString(fields);
		}
		return fs;
	}

	public List<String> stringToList(String str) {
		// String.split takes the separator as a regex, with no special characters here, and drops
		// trailing empty parts, so "a:;@b:;@" gives [a, b] while "" gives one empty element.
		String[] array = str.split(":;@");
		List<String> arrayList = new ArrayList<String>();
		for (String spn : array) {
			arrayList.add(spn);
		}
		return arrayList;
	}

	public List<String> getUserGroupsForViewAsList() {
		List<String> selectedUserGroupsArrayList = new ArrayList<String>();
		String fsForView = (getUserGroupsForView() == null ? "" : getUserGroupsForView().toString());
		String[] fsArrayForView = null;
		if (!"".equals(fsForView) && (fsForView.length() > 1)) {
			fsArrayForView = fsForView.split("!!!");
		}
		// A value made only of "!!!" splits into no parts at all, and this length check keeps
		// index 0 from being read then.
		if (null != fsArrayForView && fsArrayForView.length >= 1) {
			String selectedUserGroupsForView = fsArrayForView[0];
			selectedUserGroupsArrayList = stringToList(selectedUserGroupsForView);
		}
		return selectedUserGroupsArrayList;
	}

	public List<String> getUserGroupsForEditAsList() {
		List<String> selectedUserGroupsArrayList = new ArrayList<String>();
		String fsForEdit = (getUserGroupsForEdit() == null ? "" : getUserGroupsForEdit().toString());
		String[] fsArrayForEdit = null;
		if (!"".equals(fsForEdit) && (fsForEdit.length() > 1)) {
			fsArrayForEdit = fsForEdit.split("!!!");
		}
		if (null != fsArrayForEdit && fsArrayForEdit.length >= 1) {
			String selectedUserGroupsForEdit = fsArrayForEdit[0];
			selectedUserGroupsArrayList = stringToList(selectedUserGroupsForEdit);
		}
		return selectedUserGroupsArrayList;
	}

	/**
	 * Reads through getUserGroupsForDelete, so with no delete selection stored this returns the
	 * edit groups.
	 */
	public List<String> getUserGroupsForDeleteAsList() {
		List<String> selectedUserGroupsArrayList = new ArrayList<String>();
		String fsForDelete = (getUserGroupsForDelete() == null ? "" : getUserGroupsForDelete().toString());
		String[] fsArrayForDelete = null;
		if (!"".equals(fsForDelete) && (fsForDelete.length() > 1)) {
			fsArrayForDelete = fsForDelete.split("!!!");
		}
		if (null != fsArrayForDelete && fsArrayForDelete.length >= 1) {
			String selectedUserGroupsForDelete = fsArrayForDelete[0];
			selectedUserGroupsArrayList = stringToList(selectedUserGroupsForDelete);
		}
		return selectedUserGroupsArrayList;
	}

	public List<String> getUserGroupsForExportAsList() {
		List<String> selectedUserGroupsArrayList = new ArrayList<String>();
		String fsForExport = (getUserGroupsForExport() == null ? "" : getUserGroupsForExport().toString());
		String[] fsArrayForExport = null;
		if (!"".equals(fsForExport) && (fsForExport.length() > 1)) {
			fsArrayForExport = fsForExport.split("!!!");
		}
		if (null != fsArrayForExport && fsArrayForExport.length >= 1) {
			String selectedUserGroupsForExport = fsArrayForExport[0];
			selectedUserGroupsArrayList = stringToList(selectedUserGroupsForExport);
		}
		return selectedUserGroupsArrayList;
	}
}
