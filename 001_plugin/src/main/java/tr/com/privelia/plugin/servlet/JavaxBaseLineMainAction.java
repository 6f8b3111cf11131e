/*
 * Confluence space action whose two methods do no work and only return a result name for the
 * framework to map to a view.
 */
package tr.com.privelia.plugin.servlet;

import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;

public class JavaxBaseLineMainAction extends AbstractSpaceAction {

	private static final long serialVersionUID = -3673717979915286181L;

	public String doCreate() {
		return SUCCESS;
	}

	public String doViewCustomContent() {
		return INPUT;
	}
}
