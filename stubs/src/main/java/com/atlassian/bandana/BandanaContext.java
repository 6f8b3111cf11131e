// Stands in for Confluence's BandanaContext so the app can run here.
package com.atlassian.bandana;

/**
 * A namespace of Bandana values.
 */
public interface BandanaContext {
}
