/*
 * Remote API that exports a space by key and expected content types, returning a string.
 */
package tr.com.privelia.plugin.extra.flyingpdf.rpc;

import com.atlassian.confluence.rpc.RemoteException;
import com.atlassian.confluence.rpc.SecureRpc;

public interface PdfExportRpc extends SecureRpc {

    String exportSpace(String spaceKey, String expectedContentTypes) throws RemoteException;

}
