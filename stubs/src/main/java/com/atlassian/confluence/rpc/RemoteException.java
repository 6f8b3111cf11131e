// Stands in for Confluence's RemoteException so the app can run here.
package com.atlassian.confluence.rpc;

public class RemoteException extends Exception {

    public RemoteException(String message) {
        super(message);
    }
}
