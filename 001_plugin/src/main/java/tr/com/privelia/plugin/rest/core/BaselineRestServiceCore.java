/*
 * Creates a baseline from a raw request body and returns whatever the factory builds.
 */
package tr.com.privelia.plugin.rest.core;

import tr.com.privelia.plugin.rest.context.ResponseFactory;

public interface BaselineRestServiceCore {
    Object createBaseline(String requestBody, ResponseFactory responseFactory);
}
