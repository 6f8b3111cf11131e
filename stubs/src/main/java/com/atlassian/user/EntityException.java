// Stands in for Confluence's EntityException so the app can run here.
package com.atlassian.user;

public class EntityException extends Exception {

    public EntityException(String message) {
        super(message);
    }
}
