// Stands in for the Confluence host itself (its data and services) so the app can run here.
package standin;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.api.service.content.SpaceService;
import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.importexport.ImportExportManager;
import com.atlassian.confluence.importexport.resource.DownloadResourceManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugin.webresource.ConfluenceWebResourceManager;
import com.atlassian.confluence.security.GateKeeper;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.longrunning.LongRunningTaskManager;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.timezone.TimeZoneManager;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.util.Option;
import com.atlassian.user.GroupManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The stand-in Confluence: loads a data file into memory and puts each service into the
 * {@link Registry} under its com.atlassian interface.
 *
 * <p>The data file is JSON:
 * <pre>
 * {
 *   "readOnly": false,                      (optional: true makes the site read-only)
 *   "timeZone": "UTC",                      (optional: the users' time zone)
 *   "users": [ {"name": "alice", "fullName": "Alice", "password": "alice",
 *               "groups": ["confluence-users"]} ],
 *   "spaces": [ {"key": "DOC", "name": "Documentation",
 *                "permissions": {"VIEW": {"groups": ["confluence-users"], "users": ["bob"]},
 *                                "EXPORT": {"groups": ["baseline-editors"]}},
 *                "pages": [ {"title": "Home",
 *                            "versions": [ {"date": "2024-01-10", "body": "&lt;p&gt;Home version 1&lt;/p&gt;",
 *                                           "comment": "optional version comment"} ],
 *                            "attachments": [ {"title": "a.png", "versions": [ {"date": "2024-02-02"} ]} ],
 *                            "children": [ ...pages... ]} ]} ]
 * }
 * </pre>
 * Versions run oldest first; the last is the current page. Dates are UTC days ("2024-01-10") or
 * instants ("2024-01-10T08:00:00Z"). Ids are given in file order, from 1. Members of
 * confluence-administrators hold every permission.
 */
public final class Host {

    private final File homeDir;
    private final Users users;
    private final Site site;
    private final Templates templates = new Templates();
    private long nextId = 1;

    private Host(File homeDir, Users users, Site site) {
        this.homeDir = homeDir;
        this.users = users;
        this.site = site;
    }

    public static Host load(InputStream dataJson, File homeDir) {
        JSONObject data = new JSONObject(new JSONTokener(dataJson));
        File home;
        try {
            home = homeDir.getCanonicalFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        home.mkdirs();
        TimeZone timeZone = TimeZone.getTimeZone(data.optString("timeZone", "UTC"));
        Users users = new Users(timeZone);
        Host host = new Host(home, users, new Site(home, data.optBoolean("readOnly"), timeZone, users));
        Content content = new Content(users);
        for (Object user : data.getJSONArray("users")) {
            JSONObject u = (JSONObject) user;
            users.addUser(u.getString("name"), u.optString("fullName", u.getString("name")),
                    u.getString("password"), strings(u.optJSONArray("groups")));
        }
        for (Object space : data.getJSONArray("spaces")) {
            host.loadSpace((JSONObject) space, content);
        }
        host.register(content);
        return host;
    }

    /**
     * Loads the sample data file (standin/sample-data.json on the class path).
     */
    public static Host loadSample(File homeDir) {
        try (InputStream in = Host.class.getResourceAsStream("sample-data.json")) {
            return load(in, homeDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void register(Content content) {
        // Each load empties the shared registry first, so every service registered by an earlier
        // Host is dropped, and components look up only this host's content, users and site.
        Registry.clear();
        Registry.put(SpaceManager.class, content);
        Registry.put(PageManager.class, content);
        Registry.put(AttachmentManager.class, content);
        Registry.put(ImportExportManager.class, content);
        Registry.put(Renderer.class, content);
        Registry.put(UserAccessor.class, users);
        Registry.put(GroupManager.class, users);
        Registry.put(UserManager.class, users);
        Registry.put(PermissionManager.class, users);
        Storage storage = new Storage();
        Registry.put(BandanaManager.class, storage);
        Registry.put(PluginSettingsFactory.class, storage);
        Registry.put(TemplateRenderer.class, templates);
        Registry.put(I18nResolver.class, templates);
        Registry.put(BootstrapManager.class, site);
        Registry.put(SettingsManager.class, site);
        Registry.put(AccessModeService.class, site);
        Registry.put(TimeZoneManager.class, site);
        Registry.put(TransactionTemplate.class, site);
        Registry.put(LongRunningTaskManager.class, site);
        Registry.put(LoginUriProvider.class, site);
        Registry.put(GateKeeper.class, site);
        Registry.put(PluginAccessor.class, site);
        Registry.put(ConfluenceWebResourceManager.class, site);
        Registry.put(ApplicationProperties.class, site);
        Registry.put(SpaceService.class, site);
        Registry.put(FormatSettingsManager.class, site);
        Registry.put(LocaleManager.class, site);
        Registry.put(DownloadResourceManager.class, site);
        Registry.put(PluginController.class, site);
        // Unpaid, always: the stand-in holds no licence for the app.
        Registry.put(PluginLicenseManager.class, Option::none);
    }

    private void loadSpace(JSONObject json, Content content) {
        Space space = new Space();
        space.setId(nextId++);
        space.setKey(json.getString("key"));
        space.setName(json.getString("name"));
        content.addSpace(space);
        JSONObject permissions = json.optJSONObject("permissions", new JSONObject());
        for (String permission : permissions.keySet()) {
            JSONObject grant = permissions.getJSONObject(permission);
            for (String kind : List.of("user", "group")) {
                for (String name : strings(grant.optJSONArray(kind + "s"))) {
                    users.grant(space.getKey(), Permission.valueOf(permission), kind + ":" + name);
                }
            }
        }
        for (Object page : json.optJSONArray("pages", new JSONArray())) {
            loadPage((JSONObject) page, space, null, content);
        }
    }

    private void loadPage(JSONObject json, Space space, Page parent, Content content) {
        JSONArray versions = json.getJSONArray("versions");
        Page current = new Page();
        List<Page> all = new ArrayList<>(List.of(current));
        for (int v = 1; v < versions.length(); v++) {
            Page older = new Page();
            older.setOriginalVersionPage(current);
            all.add(older);
        }
        for (int i = 0; i < all.size(); i++) {
            Page page = all.get(i);
            // The current page (index 0) takes the highest version number and the last JSON entry,
            // while each older copy takes number i and entry i-1; with three versions the current
            // page is version 3 from entry 2, and the older pages are versions 1 and 2 from
            // entries 0 and 1.
            int version = i == 0 ? versions.length() : i;
            JSONObject v = versions.getJSONObject(version - 1);
            setVersion(page, version, v, versions);
            page.setTitle(json.getString("title"));
            page.setBodyAsString(v.optString("body", ""));
            page.setVersionComment(v.optString("comment", null));
            page.setSpace(space);
            page.setParent(parent);
            content.addPage(page);
        }
        if (parent != null) {
            parent.getChildren().add(current);
        }
        for (Object attachment : json.optJSONArray("attachments", new JSONArray())) {
            loadAttachment((JSONObject) attachment, current, content);
        }
        for (Object child : json.optJSONArray("children", new JSONArray())) {
            loadPage((JSONObject) child, space, current, content);
        }
    }

    private void loadAttachment(JSONObject json, Page page, Content content) {
        JSONArray versions = json.getJSONArray("versions");
        Attachment latest = null;
        for (int version = versions.length(); version >= 1; version--) {
            Attachment attachment = new Attachment();
            setVersion(attachment, version, versions.getJSONObject(version - 1), versions);
            attachment.setTitle(json.getString("title"));
            attachment.setContainer(page);
            if (latest == null) {
                latest = attachment;
                page.getAttachments().add(latest);
            } else {
                attachment.setOriginalVersion(latest);
                content.addOlderVersion(attachment);
            }
        }
    }

    private void setVersion(ContentEntityObject object, int version, JSONObject json, JSONArray versions) {
        object.setId(nextId++);
        object.setVersion(version);
        object.setCreationDate(date(versions.getJSONObject(0).getString("date")));
        object.setLastModificationDate(date(json.getString("date")));
    }

    private static Date date(String text) {
        // A ten-character text such as 2024-01-10 is read as that day's midnight in UTC, and any
        // other text must be a full ISO instant ending in Z, or parsing throws.
        Instant instant = text.length() == 10 ? LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC).toInstant() : Instant.parse(text);
        return Date.from(instant);
    }

    private static List<String> strings(JSONArray array) {
        List<String> strings = new ArrayList<>();
        if (array != null) {
            array.forEach(s -> strings.add((String) s));
        }
        return strings;
    }

    /**
     * The user with this name and password, or null.
     */
    public ConfluenceUser authenticate(String username, String password) {
        return users.authenticate(username, password);
    }

    public ConfluenceUser user(String name) {
        return users.getUserByName(name);
    }

    /**
     * Whether the GateKeeper admitted this user to this download path.
     */
    public boolean mayDownload(String downloadPath, ConfluenceUser user) {
        return site.mayDownload(downloadPath, user);
    }

    public File homeDir() {
        return homeDir;
    }

    public File tempDir() {
        return site.tempDir();
    }

    public void installPlugin(String key, String version) {
        site.installPlugin(key, version);
    }

    public void addI18nResource(String location) {
        templates.addResource(location);
    }
}
