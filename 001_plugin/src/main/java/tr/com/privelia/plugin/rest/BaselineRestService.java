/*
 * Baseline creation endpoint contract that takes the raw request body.
 */
package tr.com.privelia.plugin.rest;

public interface BaselineRestService<K,T> {

    T createBaseline(String requestBody);

}
