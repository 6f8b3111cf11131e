// Stands in for Confluence's RenderingException so the app can run here.
package com.atlassian.templaterenderer;

/**
 * A template failed to render; unchecked.
 */
public class RenderingException extends RuntimeException {

    public RenderingException(String message, Throwable cause) {
        super(message, cause);
    }
}
