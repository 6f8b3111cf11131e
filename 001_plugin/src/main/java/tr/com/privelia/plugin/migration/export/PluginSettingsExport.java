/*
 * Carries four lists of group names, one each for view, edit, delete and export, in the order the
 * constructor takes them. Each getter returns the stored list reference, so changes made through a
 * returned list show in this object.
 */
package tr.com.privelia.plugin.migration.export;

import java.util.List;

public class PluginSettingsExport {
  private final List<String> groupNamesForView;
  private final List<String> groupNamesForEdit;
  private final List<String> groupNamesForDelete;
  private final List<String> groupNamesForExport;

  public PluginSettingsExport(List<String> groupNamesForView, List<String> groupNamesForEdit,
                              List<String> groupNamesForDelete, List<String> groupNamesForExport) {
    this.groupNamesForView = groupNamesForView;
    this.groupNamesForEdit = groupNamesForEdit;
    this.groupNamesForDelete = groupNamesForDelete;
    this.groupNamesForExport = groupNamesForExport;
  }

  /**
   * Returns the group names given for viewing; the edit, delete and export getters below follow
   * the same pattern.
   */
  public List<String> getFieldsForView() {
    return groupNamesForView;
  }

  public List<String> getFieldsForEdit() {
    return groupNamesForEdit;
  }

  public List<String> getFieldsForDelete() {
    return groupNamesForDelete;
  }

  public List<String> getFieldsForExport() {
    return groupNamesForExport;
  }
}
