/*
 * Reports the progress of a long-running operation identified by a string id, building the
 * response through the given factory.
 */
package tr.com.privelia.plugin.rest.core;

import tr.com.privelia.plugin.rest.context.ResponseFactory;

public interface BaselineProgressRestServiceCore {
    Object getProgress(String operationId, ResponseFactory responseFactory);
}
