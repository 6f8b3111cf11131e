package tr.com.privelia.plugin.services;

import com.atlassian.confluence.spaces.Space;

public interface PermissionService {

    boolean userCanViewSpace(String spaceKey);

    boolean userCanViewSpace(Space space);

}
