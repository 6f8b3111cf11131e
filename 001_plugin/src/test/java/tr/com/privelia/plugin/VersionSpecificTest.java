/*
 * Checks, for Confluence 9.2.0 and 10.0.0, that the confluence.version system property decides
 * which adapter each factory returns and which REST bean a new Spring context registers. The test
 * saves the current property and the registered DiscoverableForgeListener, sets the version, and
 * builds a context from PluginConfiguration. It then compares classes and bean counts. Its finally
 * block restores both saved values, so tests that run later see the shared app's state again.
 */
package tr.com.privelia.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.util.longrunning.LongRunningTaskManager;
import com.atlassian.migration.app.listener.DiscoverableForgeListener;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import standin.Registry;
import tr.com.privelia.plugin.config.PluginConfiguration;
import tr.com.privelia.plugin.extra.flyingpdf.gatekeeper.VersionSpecificGateKeeperFactory;
import tr.com.privelia.plugin.manager.LongRunningTaskManagerFactory;
import tr.com.privelia.plugin.manager.PermissionManagerFactory;
import tr.com.privelia.plugin.rest.JakartaPagesService;
import tr.com.privelia.plugin.rest.JavaxPagesService;

/**
 * The app picks its adapters and its REST flavour by the running Confluence version. A second app
 * context is built for each version; the migration listener it exports is given back afterwards.
 */
class VersionSpecificTest {
    /**
     * Being static, this calls TestApp.get() when the class loads, so the shared app exists before
     * the test body runs.
     */
    private static final TestApp app = TestApp.get();

    @ParameterizedTest
    @ValueSource(strings = {"9.2.0", "10.0.0"})
    void adaptersAndRestBeansFollowTheVersion(String version) {
        // A null here means the property was unset, which the finally block has to handle apart
        // from a real value.
        String before = System.getProperty("confluence.version");
        // Captured before the context is built, because the new context exports its own listener
        // and the shared one must be put back.
        DiscoverableForgeListener listener = Registry.get(DiscoverableForgeListener.class);
        System.setProperty("confluence.version", version);
        // "10.0.0" gives true and "9.2.0" gives false; only the leading characters are checked.
        boolean ten = version.startsWith("10");
        // The property is already set, so the configuration sees the chosen version;
        // try-with-resources closes the context before the restore steps run.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(PluginConfiguration.class)) {
            PermissionManager permissionManager = Registry.get(PermissionManager.class);
            assertEquals(ten ? Confluence10PermissionManager.class : Confluence7And8And9PermissionManager.class,
                    PermissionManagerFactory.getPermissionManager(permissionManager).getClass());
            // The flyingpdf package has its own PermissionManagerFactory, and it must pick the
            // same class as the main one.
            assertEquals(ten ? Confluence10PermissionManager.class : Confluence7And8And9PermissionManager.class,
                    tr.com.privelia.plugin.extra.flyingpdf.manager.PermissionManagerFactory.getPermissionManager(permissionManager).getClass());
            assertEquals(ten ? Confluence10LongRunningTaskManager.class : Confluence7And8And9LongRunningTaskManager.class,
                    LongRunningTaskManagerFactory.getLongRunningTaskManager(Registry.get(LongRunningTaskManager.class)).getClass());
            // Both versions expect Confluence9GateKeeper, so this expectation does not depend on
            // ten.
            assertEquals(Confluence9GateKeeper.class, VersionSpecificGateKeeperFactory.getGateKeeper(version).getClass());
            assertEquals(ten ? Confluence10PermissionService.class : Confluence7And8And9PermissionService.class,
                    context.getBean(VersionSpecificPermissionService.class).getClass());
            // Exactly one REST flavour is registered: for 10.0.0 Jakarta counts 1 and Javax counts
            // 0, and for 9.2.0 the reverse.
            assertEquals(ten ? 1 : 0, context.getBeanNamesForType(JakartaPagesService.class).length);
            assertEquals(ten ? 0 : 1, context.getBeanNamesForType(JavaxPagesService.class).length);
        } finally {
            Registry.put(DiscoverableForgeListener.class, listener);
            if (before == null) {
                // clearProperty is used because System.setProperty throws NullPointerException for
                // a null value.
                System.clearProperty("confluence.version");
            } else {
                System.setProperty("confluence.version", before);
            }
        }
    }
}
