// Stand-in for android-json-rpc's org.alexd.jsonrpc.JSONRPCParams: protocol versions.
package org.alexd.jsonrpc;

public class JSONRPCParams {

    public enum Versions {
        VERSION_1, VERSION_2
    }
}
