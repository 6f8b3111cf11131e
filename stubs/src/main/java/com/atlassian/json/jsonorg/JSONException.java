// Stands in for Confluence's JSONException so the app can run here.
package com.atlassian.json.jsonorg;

/**
 * A JSON error; unchecked, as org.json's.
 */
public class JSONException extends org.json.JSONException {

    public JSONException(String message) {
        super(message);
    }
}
