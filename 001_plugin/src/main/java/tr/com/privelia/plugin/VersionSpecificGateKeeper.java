package tr.com.privelia.plugin;

import com.atlassian.user.User;

import java.util.function.Predicate;

/**
 * VersionSpecificGateKeeper registers exported files with Confluence's GateKeeper, so that the
 * download servlet hands them out to permitted users only.
 */
public interface VersionSpecificGateKeeper {

    /**
     * Allows the given user to download the file under the given download path.
     *
     * @param path                download path of the file (e.g. /download/export/...)
     * @param user                user who may download the file
     * @param permissionPredicate check that the downloading user must pass, where the running
     *                            Confluence supports it
     */
    void addkey(String path, User user, Predicate<User> permissionPredicate);
}
