// Stands in for Confluence's SpaceService so the app can run here.
package com.atlassian.confluence.api.service.content;

/**
 * The host's space service (only handed on by the app).
 */
public interface SpaceService {
}
