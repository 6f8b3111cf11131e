// Stands in for Confluence's LoginUriProvider so the app can run here.
package com.atlassian.sal.api.auth;

import java.net.URI;

public interface LoginUriProvider {

    /**
     * The sign-in page, which sends the user on to the return URI.
     */
    URI getLoginUri(URI returnUri);
}
