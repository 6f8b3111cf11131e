// Stands in for Confluence's SecureRpc so the app can run here.
package com.atlassian.confluence.rpc;

/**
 * Marks a remote API.
 */
public interface SecureRpc {
}
