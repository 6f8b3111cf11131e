/*
 * A Confluence space action whose two action methods hold no logic: doCreate always returns
 * "success" and doViewCustomContent always returns "input".
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;

public class JakartaBaseLineMainAction extends AbstractSpaceAction {
    private static final long serialVersionUID = -3673717979915286181L;

    @SuppressWarnings("unused")
    public JakartaBaseLineMainAction() {}

    public String doCreate() {
        return "success";
    }

    public String doViewCustomContent() {
        return "input";
    }
}
