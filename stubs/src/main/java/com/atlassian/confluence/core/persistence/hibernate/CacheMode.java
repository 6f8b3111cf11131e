// Stands in for Confluence's CacheMode so the app can run here.
package com.atlassian.confluence.core.persistence.hibernate;

public enum CacheMode {
    NORMAL,
    IGNORE
}
