// Stands in for Confluence's BaseConfluenceCondition so the app can run here.
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.user.ConfluenceUser;

/**
 * A condition that decides whether a web item is shown.
 */
public abstract class BaseConfluenceCondition {

    protected abstract boolean shouldDisplay(WebInterfaceContext context);

    /**
     * What the host asks: is the item shown to this user (null when anonymous)?
     */
    public boolean isShownTo(ConfluenceUser user) {
        return shouldDisplay(() -> user);
    }
}
