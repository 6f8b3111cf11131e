// Stands in for Confluence's UrlMode so the app can run here.
package com.atlassian.webresource.api;

public enum UrlMode {
    AUTO
}
