/*
 * Page endpoint contract, generic in the request type K and the response type T.
 */
package tr.com.privelia.plugin.rest;

public interface PagesService<K, T> {

	T getSubpagesOfPage(final K req);

	T getBelongingBaselines(K req);

	T getTopLevelPagesForSpace(K req);

	T renderTreeComponent(K req);


}
