// Stands in for Confluence's TransactionTemplate so the app can run here.
package com.atlassian.sal.api.transaction;

public interface TransactionTemplate {

    /**
     * Runs the callback now, on this thread, and returns its result.
     */
    <T> T execute(TransactionCallback<T> callback);
}
