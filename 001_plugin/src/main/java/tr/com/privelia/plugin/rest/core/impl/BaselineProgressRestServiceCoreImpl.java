/*
 * Reports the progress of a tracked operation as JSON holding isFailed and percentageComplete.
 * Both values are read from the static BaselineProgressTracker using the UUID parsed from the
 * request's id.
 */
package tr.com.privelia.plugin.rest.core.impl;

import com.atlassian.json.jsonorg.JSONObject;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.com.privelia.plugin.progress.BaselineProgressTracker;
import tr.com.privelia.plugin.rest.context.ResponseFactory;
import tr.com.privelia.plugin.rest.core.BaselineProgressRestServiceCore;

public class BaselineProgressRestServiceCoreImpl implements BaselineProgressRestServiceCore {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaselineProgressRestServiceCoreImpl.class);

    @Override
    public Object getProgress(String operationIdAsString, ResponseFactory responseFactory) {
        // A malformed id is only logged: operationId stays null and the tracker is still queried
        // with null, so the response keeps the same shape and status 200.
        UUID operationId = null;

        try {
            operationId = UUID.fromString(operationIdAsString);
        } catch (Exception e) {
            LOGGER.error("Invalid operationId for progress tracking. operationId: {}", operationIdAsString);
        }

        final JSONObject data = new JSONObject();
        data.put("isFailed", BaselineProgressTracker.isFailed(operationId));
        data.put("percentageComplete", BaselineProgressTracker.getCurrentPercentage(operationId));
        return responseFactory.ok(data.toString()).type("application/json").build();
    }
}
