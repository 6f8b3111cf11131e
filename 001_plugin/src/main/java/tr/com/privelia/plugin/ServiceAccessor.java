package tr.com.privelia.plugin;

import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;

import tr.com.privelia.plugin.baseline.BaselineService;
import tr.com.privelia.plugin.date.BaselineDateService;

/**
 * This class is just a service accessor. It can be used everywhere with static methods
 * Services:
 * - PageManager,
 * - SpaceManager,
 * - AttachmentManager
 * - PermissionManager
 * - BaselineService
 * - BaselineDateService
 */
public class ServiceAccessor {

    /**
     * All six services are held in static fields so code without injection can reach them through
     * the static getters. Every getter returns null until a ServiceAccessor has been constructed
     * or the matching setter called.
     */
    private static PageManager pageManager;
    private static SpaceManager spaceManager;
    private static AttachmentManager attachmentManager;
    private static PermissionManager permissionManager;
    private static BaselineService baselineService;
    private static BaselineDateService dateService;

    /**
     * Constructing an instance overwrites all six static references at once. The instance itself
     * carries no state, so its only effect is this assignment.
     */
    public ServiceAccessor(PageManager pageManager, SpaceManager spaceManager, AttachmentManager attachmentManager,
                           PermissionManager permissionManager, BaselineService baselineService, BaselineDateService dateService) {
        ServiceAccessor.pageManager = pageManager;
        ServiceAccessor.spaceManager = spaceManager;
        ServiceAccessor.attachmentManager = attachmentManager;
        ServiceAccessor.permissionManager = permissionManager;
        ServiceAccessor.baselineService = baselineService;
        ServiceAccessor.dateService = dateService;
    }

    // Getters and Setters !
    public static PageManager getPageManager() {
        return pageManager;
    }

    /**
     * The setters replace a single service for every caller in the JVM, with no synchronisation.
     */
    public static void setPageManager(PageManager pageManager) {
        ServiceAccessor.pageManager = pageManager;
    }

    public static SpaceManager getSpaceManager() {
        return spaceManager;
    }

    public static void setSpaceManager(SpaceManager spaceManager) {
        ServiceAccessor.spaceManager = spaceManager;
    }

    public static AttachmentManager getAttachmentManager() {
        return attachmentManager;
    }

    public static void setAttachmentManager(AttachmentManager attachmentManager) {
        ServiceAccessor.attachmentManager = attachmentManager;
    }

    public static PermissionManager getPermissionManager() {
        return permissionManager;
    }

    public static BaselineService getBaselineService() {
        return baselineService;
    }

    public static void setBaselineService(BaselineService baselineService) {
        ServiceAccessor.baselineService = baselineService;
    }

    public static BaselineDateService getDateService() {
        return dateService;
    }

    public static void setDateService(BaselineDateService dateService) {
        ServiceAccessor.dateService = dateService;
    }
}
