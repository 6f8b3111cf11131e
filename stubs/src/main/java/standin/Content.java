// Stands in for Confluence's content services (spaces, pages, attachments, export tree, renderer) so the app can run here.
package standin;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.VersionHistorySummary;
import com.atlassian.confluence.importexport.ImportExportManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.ContentNode;
import com.atlassian.confluence.pages.ContentTree;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.SpaceStatus;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Spaces, pages and attachments in memory. Each older version of a page or attachment is an
 * object of its own, linked to the current one; {@code history} holds a current object's older
 * versions, newest first.
 */
class Content implements SpaceManager, PageManager, AttachmentManager, ImportExportManager, Renderer {

    private final Map<String, Space> spaces = new LinkedHashMap<>();
    private final Map<Long, Page> pages = new LinkedHashMap<>();
    private final Map<Long, List<ContentEntityObject>> history = new LinkedHashMap<>();
    private final PermissionManager permissionManager;

    Content(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    void addSpace(Space space) {
        spaces.put(space.getKey(), space);
    }

    /**
     * Adds a current page or an older version of one (linked to it before it is added).
     */
    void addPage(Page page) {
        pages.put(page.getId(), page);
        addToHistory(page.getOriginalVersionPage(), page);
    }

    /**
     * Adds an older version of an attachment (linked to its latest version).
     */
    void addOlderVersion(Attachment attachment) {
        addToHistory(attachment.getOriginalVersion(), attachment);
    }

    private void addToHistory(ContentEntityObject current, ContentEntityObject older) {
        if (current != null) {
            List<ContentEntityObject> versions = history.computeIfAbsent(current.getId(), id -> new ArrayList<>());
            versions.add(older);
            versions.sort((a, b) -> Integer.compare(b.getVersion(), a.getVersion()));
        }
    }

    @Override
    public Space getSpace(String key) {
        return key == null ? null : spaces.get(key);
    }

    @Override
    public Space getSpace(long id) {
        return spaces.values().stream().filter(s -> s.getId() == id).findFirst().orElse(null);
    }

    /**
     * Ignores the status argument and gives every space key, unlike Confluence, which returns only
     * the keys of spaces in the given status.
     */
    @Override
    public Collection<String> getAllSpaceKeys(SpaceStatus status) {
        return new ArrayList<>(spaces.keySet());
    }

    @Override
    public Page getPage(long id) {
        return pages.get(id);
    }

    @Override
    public List<Page> getPages(Space space, boolean currentOnly) {
        return pages.values().stream()
                .filter(p -> Objects.equals(p.getSpaceKey(), space.getKey()))
                .filter(p -> !currentOnly || (p.getOriginalVersionPage() == null && p.isCurrent()))
                .collect(Collectors.toList());
    }

    @Override
    public List<Page> getPages(Collection<Long> ids) {
        return ids.stream().map(pages::get).filter(Objects::nonNull).collect(Collectors.toList());
    }

    @Override
    public AbstractPage getOtherVersion(AbstractPage page, int version) {
        AbstractPage current = page.getLatestVersion();
        if (current.getVersion() == version) {
            return current;
        }
        return (AbstractPage) olderVersions(current).stream()
                .filter(v -> v.getVersion() == version).findFirst().orElse(null);
    }

    @Override
    public List<Page> getDescendants(Page page) {
        return page.getDescendants();
    }

    @Override
    public List<Page> getTopLevelPages(Space space) {
        return getPages(space, true).stream().filter(p -> p.getParent() == null).collect(Collectors.toList());
    }

    @Override
    public List<VersionHistorySummary> getVersionHistorySummaries(AbstractPage page) {
        return allVersions(page.getLatestVersion()).stream()
                .map(v -> new VersionHistorySummary(v.getVersion())).collect(Collectors.toList());
    }

    @Override
    public List<Attachment> getAllVersions(Attachment attachment) {
        Attachment latest = attachment.isLatestVersion() ? attachment : attachment.getOriginalVersion();
        return allVersions(latest).stream().map(Attachment.class::cast).collect(Collectors.toList());
    }

    private List<ContentEntityObject> olderVersions(ContentEntityObject current) {
        return history.getOrDefault(current.getId(), List.of());
    }

    private List<ContentEntityObject> allVersions(ContentEntityObject current) {
        List<ContentEntityObject> versions = new ArrayList<>();
        versions.add(current);
        versions.addAll(olderVersions(current));
        return versions;
    }

    /**
     * The space's current pages, parents before their children; empty when the user may not view
     * the space.
     */
    @Override
    public ContentTree getContentTree(User user, Space space) {
        List<ContentNode> nodes = new ArrayList<>();
        if (permissionManager.hasPermission(user, Permission.VIEW, space)) {
            for (Page top : getTopLevelPages(space)) {
                nodes.add(new ContentNode(top));
                top.getDescendants().forEach(p -> nodes.add(new ContentNode(p)));
            }
        }
        return new ContentTree(nodes);
    }

    /**
     * The stand-in renders nothing: the body is already XHTML.
     */
    @Override
    public String render(ContentEntityObject content, ConversionContext context) {
        // The conversion context is ignored, and macros and links are left as they are in the
        // stored body, where Confluence's renderer turns storage format into view HTML.
        return content.getBodyAsString();
    }
}
