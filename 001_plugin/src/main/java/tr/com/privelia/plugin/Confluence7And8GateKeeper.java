package tr.com.privelia.plugin;

import com.atlassian.confluence.security.GateKeeper;
import com.atlassian.sal.api.component.ComponentLocator;
import com.atlassian.user.User;

import java.util.function.Predicate;

/**
 * GateKeeper for Confluence 7 and 8: not every release of these takes a predicate, so the key is
 * given to the user alone and the predicate is not passed on.
 */
public class Confluence7And8GateKeeper implements VersionSpecificGateKeeper {

    /**
     * The host's GateKeeper, found when the app creates this adapter.
     */
    private final GateKeeper gateKeeper = ComponentLocator.getComponent(GateKeeper.class);

    @Override
    public void addkey(String path, User user, Predicate<User> permissionPredicate) {
        gateKeeper.addKey(path, user);
    }
}
