/*
 * Builds a baseline-creation request from a parameter map whose values are string arrays.
 * fromRequestParameters keeps only the names listed by BaselineCreateParameters and takes the
 * first value of each. It turns that string map into a Gson tree and binds the tree to this bean.
 * Gson is set up with the single-or-array list factory, so list fields sent as JSON text can bind,
 * and with a Date adapter. The two selected-page lists are then rebuilt by createSelectedPages
 * from their raw JSON strings, replacing whatever Gson bound for them.
 */
package tr.com.privelia.plugin.baseline.request;

import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.json.jsonorg.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tr.com.privelia.plugin.baseline.parameter.BaselineCreateParameters;
import tr.com.privelia.plugin.dto.SelectedPage;
import tr.com.privelia.plugin.pojo.DateTypeAdapter;

public class BaselineCreateRequest {

    /**
     * When reading, each annotated field accepts both the camelCase key and the hyphenated
     * alternate; when writing, Gson uses the camelCase name.
     */
    @SerializedName(value = "spaceKey", alternate = "space-key")
    private String spaceKey;
    @SerializedName(value = "baselineName", alternate = "baseline-name")
    private String baselineName;
    @SerializedName(value = "creationType", alternate = "creation-type")
    private String creationType;
    @SerializedName(value = "baselineDate", alternate = "baseline-date")
    private String baselineDate;
    @Deprecated
    @SerializedName(value = "dateField", alternate = "date-field")
    private String dateField;
    @SerializedName(value = "baselineKeyword", alternate = "baseline-keyword")
    private String baselineKeyword;
    /**
     * The fields from here down have no annotation, so they bind only from a key that exactly
     * matches the Java field name.
     */
    private String selectAllPages;
    private List<SelectedPage> fullySelectedPages;
    private List<SelectedPage> partiallySelectedPages;
    private String operationId;

    public String getSpaceKey() {
        return spaceKey;
    }

    public void setSpaceKey(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    public String getBaselineName() {
        return baselineName;
    }

    public void setBaselineName(String baselineName) {
        this.baselineName = baselineName;
    }

    public String getCreationType() {
        return creationType;
    }

    public void setCreationType(String creationType) {
        this.creationType = creationType;
    }

    public String getBaselineDate() {
        return baselineDate;
    }

    public void setBaselineDate(String baselineDate) {
        this.baselineDate = baselineDate;
    }

    public String getDateField() {
        return dateField;
    }

    public void setDateField(String dateField) {
        this.dateField = dateField;
    }

    public String getBaselineKeyword() {
        return baselineKeyword;
    }

    public void setBaselineKeyword(String baselineKeyword) {
        this.baselineKeyword = baselineKeyword;
    }

    public String getSelectAllPages() {
        return selectAllPages;
    }

    public void setSelectAllPages(String selectAllPages) {
        this.selectAllPages = selectAllPages;
    }

    public void setFullySelectedPages(List<SelectedPage> fullySelectedPages) {
        this.fullySelectedPages = fullySelectedPages;
    }

    public List<SelectedPage> getFullySelectedPages() {
        return fullySelectedPages;
    }

    public void setPartiallySelectedPages(List<SelectedPage> partiallySelectedPages) {
        this.partiallySelectedPages = partiallySelectedPages;
    }

    public List<SelectedPage> getPartiallySelectedPages() {
        return partiallySelectedPages;
    }

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    /**
     * Keys that are not Strings, or whose trimmed form is not a listed parameter name, are
     * dropped. Each kept value is cast to String[] and only element 0 is used, so an empty array
     * throws. If two keys trim to the same name, the one iterated later overwrites the other.
     */
    public static BaselineCreateRequest fromRequestParameters(Map<?, ?> requestParameters) {
        Map<String, String> createRequestParams = new HashMap<>();
        requestParameters.keySet().forEach(key -> {
            if (key instanceof String) {
                String parameterName = ((String) key).trim();
                if (BaselineCreateParameters.getParameterNamesAsList().contains(parameterName)) {
                    createRequestParams.put(parameterName, ((String[]) requestParameters.get(key))[0]);
                }
            }
        });

        // A new Gson is built on each call. The list factory lets fullySelectedPages and
        // partiallySelectedPages arrive as JSON text inside a string value rather than being
        // rejected.
        Gson gsonLocal = new GsonBuilder()
                .registerTypeAdapterFactory(new SingleOrArrayListTypeAdapterFactory())
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .create();

        // Copy the parameters to a JSON tree
        JsonElement jsonTree = gsonLocal.toJsonTree(createRequestParams);

        // Convert to the POJO
        BaselineCreateRequest baselineCreateRequest = gsonLocal.fromJson(jsonTree, BaselineCreateRequest.class);

        // Extra fixes for partially and fully selected pages as objects nested in the array
        if (createRequestParams.get("partiallySelectedPages") != null) {
            // The raw parameter string is parsed again here, and the result replaces the
            // Gson-bound list. For example, [{"id":"12","version":"3"},{"id":"7"}] gives
            // SelectedPage("12","3") and SelectedPage("7").
            List<SelectedPage> partiallySelectedPages =
                    createSelectedPages(createRequestParams, "partiallySelectedPages");
            baselineCreateRequest.setPartiallySelectedPages(partiallySelectedPages);
        }
        if (createRequestParams.get("fullySelectedPages") != null) {
            List<SelectedPage> fullySelectedPages =
                    createSelectedPages(createRequestParams, "fullySelectedPages");
            baselineCreateRequest.setFullySelectedPages(fullySelectedPages);
        }
        return baselineCreateRequest;
    }

    private static List<SelectedPage> createSelectedPages(Map<String, String> createRequestParams, String parameterName) {
        List<SelectedPage> selectedPages = new ArrayList<>();
        // The constructor throws if the text is not a JSON array. Each element must be an object,
        // or getJSONObject throws.
        JSONArray jsonArray = new JSONArray(createRequestParams.get(parameterName));
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject.has("id") && jsonObject.has("version")) {
                // Both values are cast to String, so they must be JSON strings; a numeric id such
                // as 12 would fail the cast.
                selectedPages.add(new SelectedPage((String) jsonObject.get("id"), (String) jsonObject.get("version")));
            } else if (jsonObject.has("id")) {
                selectedPages.add(new SelectedPage((String) jsonObject.get("id")));
            } else {
                // An element without an id still adds an empty SelectedPage, so the output list
                // always has one entry per array element.
                selectedPages.add(new SelectedPage());
            }
        }
        return selectedPages;
    }

    @Override
    public String toString() {
        // Lists are rendered through their own toString inside the quotes.
        return "BaselineCreateParametersTemp{" +
                "spaceKey='" + spaceKey + '\'' +
                ", baselineName='" + baselineName + '\'' +
                ", creationType='" + creationType + '\'' +
                ", baselineDate='" + baselineDate + '\'' +
                ", dateField='" + dateField + '\'' +
                ", keywords='" + baselineKeyword + '\'' +
                ", selectAllPages='" + selectAllPages + '\'' +
                ", fullySelectedPages='" + fullySelectedPages + '\'' +
                ", partiallySelectedPages='" + partiallySelectedPages + '\'' +
                ", operationId='" + operationId + '\'' +
                '}';
    }
}
