/*
 * Shared validation for baseline request builders. Subclasses pass in the raw operation id and
 * space key text, then call validateOperationId and validateSpace from their build methods. Each
 * of these returns the parsed value or throws a BaselineParameterException subclass.
 */
package tr.com.privelia.plugin.baseline.parameter;

import com.atlassian.confluence.spaces.Space;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import tr.com.privelia.plugin.ServiceAccessor;
import tr.com.privelia.plugin.exception.BaselineParameterException;
import tr.com.privelia.plugin.exception.InvalidOperationIdException;
import tr.com.privelia.plugin.exception.OperationIdAlreadyExistsException;
import tr.com.privelia.plugin.exception.SpaceKeyParameterIsRequiredException;
import tr.com.privelia.plugin.exception.SpaceNotFoundException;
import tr.com.privelia.plugin.progress.BaselineProgressTracker;

public abstract class BaselineParameterBuilder {
    private String operationIdParam;
    private String spaceKeyParam;

    public BaselineParameterBuilder(String operationIdParam, String spaceKeyParam) {
        this.operationIdParam = operationIdParam;
        this.spaceKeyParam = spaceKeyParam;
    }

    /**
     * A blank id returns null, meaning no tracked operation. Malformed text fails with the parse
     * exception as the cause, and a UUID already known to BaselineProgressTracker is refused.
     */
    protected UUID validateOperationId() throws BaselineParameterException {
        if (StringUtils.isBlank(operationIdParam)) {
            return null;
        }
        UUID operationId;
        try {
            operationId = UUID.fromString(operationIdParam);
        } catch (Exception e) {
            // Is not valid
            throw new InvalidOperationIdException(e);
        }
        // Check if already exists
        if (BaselineProgressTracker.exists(operationId)) {
            throw new OperationIdAlreadyExistsException();
        }
        return operationId;
    }

    protected Space validateSpace() throws BaselineParameterException {
        if (StringUtils.isBlank(spaceKeyParam)) {
            throw new SpaceKeyParameterIsRequiredException();
        }
        // The trimmed key is stored back in the field and used for the lookup, so " DOC " looks up
        // "DOC".
        spaceKeyParam = spaceKeyParam.trim();
        Space space = ServiceAccessor.getSpaceManager().getSpace(spaceKeyParam);
        if (space == null) {
            throw new SpaceNotFoundException();
        }
        return space;
    }
}
