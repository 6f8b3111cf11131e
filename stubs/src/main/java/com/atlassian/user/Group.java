// Stands in for Confluence's Group so the app can run here.
package com.atlassian.user;

public interface Group {

    String getName();
}
