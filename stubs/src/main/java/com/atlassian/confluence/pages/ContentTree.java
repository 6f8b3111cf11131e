// Stands in for Confluence's ContentTree so the app can run here.
package com.atlassian.confluence.pages;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of an export, parents before their children.
 */
public class ContentTree {

    private final List<ContentNode> nodes;

    public ContentTree(List<ContentNode> nodes) {
        this.nodes = new ArrayList<>(nodes);
    }

    /**
     * Keeps only the nodes whose page id is in the list.
     */
    public void filter(List<String> pageIds) {
        nodes.removeIf(node -> !pageIds.contains(node.getPage().getIdAsString()));
    }

    public List<ContentNode> getAllContentNodes() {
        return nodes;
    }

    public int size() {
        return nodes.size();
    }
}
