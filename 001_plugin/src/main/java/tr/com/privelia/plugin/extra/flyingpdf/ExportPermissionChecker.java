/*
 * Guards PDF exports with two checks that each ask a version specific permission manager. Each
 * check returns normally when the permission is held and throws ImportExportException otherwise.
 * Page exports call the VIEW check on the page, while baseline exports call the EXPORT check on
 * the space.
 */
package tr.com.privelia.plugin.extra.flyingpdf;

import com.atlassian.confluence.importexport.ImportExportException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.user.User;

import tr.com.privelia.plugin.VersionSpecificPermissionManager;
import tr.com.privelia.plugin.extra.flyingpdf.manager.PermissionManagerFactory;

/**
 * Refuses an export unless the user may view the page, or export the space.
 */
public class ExportPermissionChecker {

    private final VersionSpecificPermissionManager permissionManager;

    public ExportPermissionChecker(PermissionManager permissionManager) {
        // The host manager is wrapped once here through PermissionManagerFactory, and both checks
        // go only through that wrapper.
        this.permissionManager = PermissionManagerFactory.getPermissionManager(permissionManager);
    }

    public void checkViewPage(User user, AbstractPage page) throws ImportExportException {
        if (!permissionManager.hasPermission(user, Permission.VIEW, page)) {
            // The page title in the message tells the user which page was refused. The space key
            // plays the same part in the export check below.
            throw new ImportExportException("User may not view the page " + page.getTitle());
        }
    }

    public void checkExportSpace(User user, Space space) throws ImportExportException {
        if (!permissionManager.hasPermission(user, Permission.EXPORT, space)) {
            throw new ImportExportException("User may not export the space " + space.getKey());
        }
    }
}
