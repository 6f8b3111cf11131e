// Stands in for Confluence's AccessMode so the app can run here.
package com.atlassian.confluence.api.model.accessmode;

public enum AccessMode {
    READ_WRITE,
    READ_ONLY
}
