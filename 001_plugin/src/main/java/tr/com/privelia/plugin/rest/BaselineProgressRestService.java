/*
 * Progress polling endpoint contract, generic over request and response types.
 */
package tr.com.privelia.plugin.rest;

@SuppressWarnings("RedundantThrows")
public interface BaselineProgressRestService<K,T> {

    @SuppressWarnings("RedundantThrows")
    T getProgress(String operationIdAsString) ;

}
