/*
 * Narrow view of an HTTP request that lets core services read parameters, the body, headers, URL
 * parts and the session without depending on one servlet API.
 */
package tr.com.privelia.plugin.rest.context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;

public interface HttpRequestAdapter {
    String getParameter(String name);
    String[] getParameterValues(String name);
    Enumeration<String> getParameterNames();
    Map<String, String[]> getParameterMap();
    InputStream getInputStream() throws IOException;
    String getContextPath();
    String getScheme();
    String getServerName();
    int getServerPort();
    String getHeader(String name);
    String getRequestURI();
    /**
     * The URL comes back as a mutable StringBuffer, so callers such as the CSV export turn it into
     * a String first.
     */
    StringBuffer getRequestURL();
    HttpSessionAdapter getSession();
}
