package tr.com.privelia.plugin.servlet.context;

import java.io.IOException;
import java.io.Writer;

public interface HttpServletResponseAdapter {

	Writer getWriter();

	void sendRedirect(String loginUri);

	void setStatus(int i);

	void setContentType(String s);

	void sendError(int code) throws IOException;

	void sendError(int code, String message) throws IOException;

}
