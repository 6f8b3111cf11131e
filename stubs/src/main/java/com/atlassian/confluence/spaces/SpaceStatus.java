// Stands in for Confluence's SpaceStatus so the app can run here.
package com.atlassian.confluence.spaces;

public enum SpaceStatus {
    CURRENT
}
