// Stands in for Confluence's site services (homes, settings, tasks, transactions, downloads, plugins) so the app can run here.
package standin;

import com.atlassian.confluence.api.model.accessmode.AccessMode;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.api.service.content.SpaceService;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.importexport.resource.DownloadResourceManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.plugin.webresource.ConfluenceWebResourceManager;
import com.atlassian.confluence.security.GateKeeper;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.setup.settings.Settings;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.longrunning.LongRunningTaskManager;
import com.atlassian.core.task.longrunning.LongRunningTask;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.plugin.PluginInformation;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.timezone.TimeZoneManager;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.user.User;
import com.atlassian.webresource.api.UrlMode;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * The site: its home folders, settings, access mode and time zone, background tasks,
 * transactions, the download gate and the installed plugins.
 */
class Site implements BootstrapManager, SettingsManager, AccessModeService, TimeZoneManager, TransactionTemplate,
        LongRunningTaskManager, LoginUriProvider, GateKeeper, PluginAccessor, ConfluenceWebResourceManager,
        ApplicationProperties, SpaceService, FormatSettingsManager, LocaleManager, DownloadResourceManager,
        PluginController {

    static final String TEMP_DIR_PROPERTY = "struts.multipart.saveDir";

    private final File homeDir;
    private final File tempDir;
    private final boolean readOnly;
    private final TimeZone timeZone;
    private final UserAccessor userAccessor;
    private final Settings settings = new Settings();
    private final Map<String, List<Key>> downloadKeys = new ConcurrentHashMap<>();
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();

    Site(File homeDir, boolean readOnly, TimeZone timeZone, UserAccessor userAccessor) {
        this.homeDir = homeDir;
        this.tempDir = new File(homeDir, "temp");
        this.readOnly = readOnly;
        this.timeZone = timeZone;
        this.userAccessor = userAccessor;
        tempDir.mkdirs();
        getSharedHome().mkdirs();
        // The base URL starts fixed at port 8090 whatever port is served; Start sets it to the
        // real port once its server is up.
        settings.setBaseUrl("http://localhost:8090");
    }

    @Override
    public File getLocalHome() {
        return homeDir;
    }

    @Override
    public File getSharedHome() {
        return new File(homeDir, "shared-home");
    }

    @Override
    public String getFilePathProperty(String key) {
        // Only the multipart temp folder key gives a path; any other key gives null here, where
        // Confluence looks the key up in its configured paths.
        return TEMP_DIR_PROPERTY.equals(key) ? tempDir.getPath() : null;
    }

    @Override
    public Settings getGlobalSettings() {
        return settings;
    }

    @Override
    public AccessMode getAccessMode() {
        return readOnly ? AccessMode.READ_ONLY : AccessMode.READ_WRITE;
    }

    @Override
    public TimeZone getUserTimeZone() {
        return timeZone;
    }

    @Override
    public <T> T execute(TransactionCallback<T> callback) {
        // Calls the callback directly with no transaction around it, so nothing is rolled back
        // when it throws, unlike SAL's template, which runs it inside one.
        return callback.doInTransaction();
    }

    @Override
    public void startLongRunningTask(User user, LongRunningTask task) {
        ConfluenceUser runAs = user instanceof ConfluenceUser || user == null
                ? (ConfluenceUser) user : userAccessor.getUserByName(user.getName());
        Thread thread = new Thread(() -> {
            AuthenticatedUserThreadLocal.set(runAs);
            try {
                task.run();
            } finally {
                AuthenticatedUserThreadLocal.set(null);
            }
        }, "long-running-task " + task.getName());
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public URI getLoginUri(URI returnUri) {
        return URI.create("/login.action?os_destination="
                + URLEncoder.encode(returnUri.toString(), StandardCharsets.UTF_8));
    }

    @Override
    public void addKey(String path, User user, Predicate<? super ConfluenceUser> permission) {
        downloadKeys.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(new Key(user.getName(), permission));
    }

    /**
     * Whether a key was added for this path and user, and its predicate still holds for them.
     */
    boolean mayDownload(String path, ConfluenceUser user) {
        return user != null && downloadKeys.getOrDefault(path, List.of()).stream()
                .anyMatch(k -> k.userName.equals(user.getName()) && k.permission.test(user));
    }

    @Override
    public Plugin getPlugin(String key) {
        return plugins.get(key);
    }

    void installPlugin(String key, String version) {
        plugins.put(key, new Plugin(key, new PluginInformation(version)));
    }

    /**
     * The stand-in serves no web resources, so none is ever required.
     */
    @Override
    public void requireResourcesForContext(String context) {
    }

    @Override
    public String getRequiredResources(UrlMode urlMode) {
        // Always empty, where Confluence returns the tags for the resources required so far.
        return "";
    }

    File tempDir() {
        return tempDir;
    }

    private static final class Key {

        private final String userName;
        private final Predicate<? super ConfluenceUser> permission;

        Key(String userName, Predicate<? super ConfluenceUser> permission) {
            this.userName = userName;
            this.permission = permission;
        }
    }
}
