// Stands in for Confluence's JSONArray so the app can run here.
package com.atlassian.json.jsonorg;

/**
 * A JSON array; org.json does the work.
 */
public class JSONArray extends org.json.JSONArray {

    public JSONArray() {
    }

    public JSONArray(String json) {
        super(json);
    }

    @Override
    public JSONObject getJSONObject(int index) {
        return new JSONObject(super.getJSONObject(index).toString());
    }
}
