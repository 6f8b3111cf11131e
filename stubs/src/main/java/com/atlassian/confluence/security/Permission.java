// Stands in for Confluence's Permission so the app can run here.
package com.atlassian.confluence.security;

public enum Permission {
    VIEW,
    EXPORT
}
