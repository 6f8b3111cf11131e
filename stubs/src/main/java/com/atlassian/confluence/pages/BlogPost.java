// Stands in for Confluence's BlogPost so the app can run here.
package com.atlassian.confluence.pages;

/**
 * A blog post (only named by the app).
 */
public class BlogPost extends AbstractPage {
}
