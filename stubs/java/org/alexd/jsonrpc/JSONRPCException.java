// Stand-in for android-json-rpc's org.alexd.jsonrpc.JSONRPCException: a failed JSON-RPC call
// (transport error, bad answer, or the server's error object).
package org.alexd.jsonrpc;

public class JSONRPCException extends Exception {

    public JSONRPCException(String message) {
        super(message);
    }

    public JSONRPCException(String message, Throwable cause) {
        super(message, cause);
    }
}
