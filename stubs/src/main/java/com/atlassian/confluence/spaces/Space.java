// Stands in for Confluence's Space so the app can run here.
package com.atlassian.confluence.spaces;

/**
 * A space.
 */
public class Space {

    private long id;
    private String key;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
