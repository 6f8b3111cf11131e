// Stands in for Confluence's User so the app can run here.
package com.atlassian.user;

public interface User {

    String getName();

    String getFullName();
}
