/*
 * Holds one export payload: a server app version string, the plugin settings export and a list of
 * baseline exports. The final fields are set once in the constructor, and only the settings export
 * has a getter.
 */
package tr.com.privelia.plugin.migration.export;

import java.util.List;

public class AppDataExport {
  private final String serverAppVersion;
  private final PluginSettingsExport pluginSettingsExport;
  private final List<BaselineExport> baselineExports;


  public AppDataExport(String serverAppVersion, PluginSettingsExport pluginSettingsExport,
                       List<BaselineExport> baselineExports) {
    this.serverAppVersion = serverAppVersion;
    this.pluginSettingsExport = pluginSettingsExport;
    this.baselineExports = baselineExports;
  }

  public PluginSettingsExport getPluginSettingsExport() {
    return pluginSettingsExport;
  }
}
