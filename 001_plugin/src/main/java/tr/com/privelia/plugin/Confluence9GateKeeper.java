package tr.com.privelia.plugin;

import com.atlassian.confluence.security.GateKeeper;
import com.atlassian.sal.api.component.ComponentLocator;
import com.atlassian.user.User;

import java.util.function.Predicate;

/**
 * GateKeeper for Confluence 9 and 10: the download key carries the permission predicate.
 */
public class Confluence9GateKeeper implements VersionSpecificGateKeeper {

    /**
     * The host's GateKeeper, found when the app creates this adapter.
     */
    private final GateKeeper gateKeeper = ComponentLocator.getComponent(GateKeeper.class);

    @Override
    public void addkey(String path, User user, Predicate<User> permissionPredicate) {
        gateKeeper.addKey(path, user, permissionPredicate);
    }
}
