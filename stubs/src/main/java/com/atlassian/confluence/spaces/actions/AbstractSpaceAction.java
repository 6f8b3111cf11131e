// Stands in for Confluence's AbstractSpaceAction so the app can run here.
package com.atlassian.confluence.spaces.actions;

/**
 * An action on a space; its methods return the name of the result to show.
 */
public class AbstractSpaceAction {

    public static final String SUCCESS = "success";
    public static final String INPUT = "input";
}
