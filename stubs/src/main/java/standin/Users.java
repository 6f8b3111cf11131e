// Stands in for Confluence's user, group and space permission services so the app can run here.
package standin;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;
import com.atlassian.user.search.page.Pager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

/**
 * Users with passwords and groups, and space permissions granted to users or groups. Members of
 * confluence-administrators are system administrators and hold every permission.
 */
class Users implements UserAccessor, GroupManager, UserManager, PermissionManager {

    static final String ADMINISTRATORS = "confluence-administrators";

    private final Map<String, Person> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Set<String>> memberships = new HashMap<>();
    private final Set<String> groups = new LinkedHashSet<>();
    /** Per "SPACE PERMISSION": "user:name" and "group:name" entries. */
    private final Map<String, Set<String>> grants = new HashMap<>();
    private final TimeZone timeZone;

    Users(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    void addUser(String name, String fullName, String password, List<String> groupNames) {
        users.put(name, new Person(name, fullName));
        passwords.put(name, password);
        memberships.put(name, new LinkedHashSet<>(groupNames));
        groups.addAll(groupNames);
    }

    void grant(String spaceKey, Permission permission, String entry) {
        grants.computeIfAbsent(spaceKey + " " + permission, k -> new HashSet<>()).add(entry);
    }

    ConfluenceUser authenticate(String name, String password) {
        return name != null && password != null && password.equals(passwords.get(name)) ? users.get(name) : null;
    }

    @Override
    public ConfluenceUser getUserByName(String name) {
        return name == null ? null : users.get(name);
    }

    @Override
    public List<Group> getGroupsAsList() {
        return groups.stream().map(NamedGroup::new).collect(Collectors.toList());
    }

    @Override
    public ConfluenceUserPreferences getConfluenceUserPreferences(User user) {
        // Every user gets the same preferences, built from the time zone given to the constructor,
        // and the user argument is ignored, unlike Confluence, which keeps a time zone for each
        // user.
        return new ConfluenceUserPreferences(timeZone);
    }

    @Override
    public Pager<Group> getGroups(User user) {
        List<Group> userGroups = groupNames(user).stream().map(NamedGroup::new).collect(Collectors.toList());
        Iterator<Group> cursor = userGroups.iterator();
        return () -> cursor;
    }

    private Set<String> groupNames(User user) {
        return user == null ? Set.of() : memberships.getOrDefault(user.getName(), Set.of());
    }

    @Override
    public UserKey getRemoteUserKey() {
        String name = AuthenticatedUserThreadLocal.getUsername();
        return name == null ? null : new UserKey(name);
    }

    @Override
    public boolean isSystemAdmin(UserKey userKey) {
        return userKey != null && isConfluenceAdministrator(users.get(userKey.getStringValue()));
    }

    @Override
    public boolean isConfluenceAdministrator(User user) {
        // This stub finds administrators only by membership of the confluence-administrators
        // group, whereas Confluence decides this from the global administration permission.
        return groupNames(user).contains(ADMINISTRATORS);
    }

    @Override
    public boolean hasPermission(User user, Permission permission, Object target) {
        Space space = target instanceof Space ? (Space) target
                : target instanceof AbstractPage ? ((AbstractPage) target).getSpace()
                : target instanceof Attachment ? ((Attachment) target).getContainer().getSpace()
                : null;
        // This stub always refuses a null user, so there is no anonymous access, unlike
        // Confluence, where a space can grant permissions to anonymous users. It also refuses any
        // target that is not a space, page or attachment.
        if (user == null || space == null) {
            return false;
        }
        if (isConfluenceAdministrator(user)) {
            return true;
        }
        Set<String> granted = grants.getOrDefault(space.getKey() + " " + permission, Set.of());
        return granted.contains("user:" + user.getName())
                || groupNames(user).stream().anyMatch(g -> granted.contains("group:" + g));
    }

    @Override
    public <T> List<T> getPermittedEntities(User user, Permission permission, List<? extends T> entities) {
        List<T> permitted = new ArrayList<>();
        for (T entity : entities) {
            if (hasPermission(user, permission, entity)) {
                permitted.add(entity);
            }
        }
        return permitted;
    }

    /**
     * A user of the stand-in; equal when the names are.
     */
    public static final class Person implements ConfluenceUser {

        private final String name;
        private final String fullName;

        Person(String name, String fullName) {
            this.name = name;
            this.fullName = fullName;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getFullName() {
            return fullName;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Person && ((Person) o).name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static final class NamedGroup implements Group {

        private final String name;

        NamedGroup(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
