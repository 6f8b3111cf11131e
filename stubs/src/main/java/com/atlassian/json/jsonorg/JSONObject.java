// Stands in for Confluence's JSONObject so the app can run here.
package com.atlassian.json.jsonorg;

/**
 * A JSON object; org.json does the work.
 */
public class JSONObject extends org.json.JSONObject {

    public JSONObject() {
    }

    public JSONObject(String json) {
        super(json);
    }
}
