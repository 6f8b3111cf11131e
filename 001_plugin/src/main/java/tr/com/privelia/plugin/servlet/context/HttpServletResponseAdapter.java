/*
 * Declares the response operations the servlet cores use: a writer, redirects, status and content
 * type, and error codes with or without a message.
 */
package tr.com.privelia.plugin.servlet.context;

import java.io.IOException;
import java.io.Writer;

public interface HttpServletResponseAdapter {

	Writer getWriter();

	void sendRedirect(String location);

	void setStatus(int statusCode);

	void setContentType(String type);

	void sendError(int code) throws IOException;

	void sendError(int code, String message) throws IOException;

}
