/*
 * Static helper that cannot be instantiated and returns the request's context path as the base
 * URL.
 */
package tr.com.privelia.plugin.utils;

import tr.com.privelia.plugin.rest.context.HttpRequestAdapter;

public class UrlUtils {

	private UrlUtils() {
	}

	public static String getBaseUrl(HttpRequestAdapter request) {
		return request.getContextPath();
	}
}
