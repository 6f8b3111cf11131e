// Stands in for Confluence's Pager so the app can run here.
package com.atlassian.user.search.page;

import java.util.Iterator;

/**
 * Results a page at a time. iterator() hands back the same cursor on every call.
 */
public interface Pager<T> extends Iterable<T> {

    @Override
    Iterator<T> iterator();
}
