// Stands in for Confluence's TransactionCallback so the app can run here.
package com.atlassian.sal.api.transaction;

/**
 * Work done inside a transaction.
 */
@FunctionalInterface
public interface TransactionCallback<T> {

    T doInTransaction();
}
