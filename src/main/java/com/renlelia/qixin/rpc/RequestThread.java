/*
 * Runs one blocking JSON-RPC call off the caller's thread. It reports to the client's listener
 * from this background thread, so callbacks do not arrive on the main thread. A null result, an
 * empty string result, or a JSONRPCException each become onRequestFailed tagged with the method
 * name.
 */
package com.renlelia.qixin.rpc;

import android.text.TextUtils;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONObject;

class RequestThread extends Thread {
	final EimRpcClient client;

	private String method;
	private JSONObject params;

	public RequestThread(EimRpcClient eimRpcClient, String method, JSONObject params) {
		this.client = eimRpcClient;
		this.method = method;
		this.params = params;
	}
	
	@Override
	public void run() {
		// The strong local reference keeps the listener alive for the whole call. If it is already
		// gone, no request is sent.
		final RequestListener2 listener = client.listener.get();
		if (listener != null) {
			try {
				
				Object ret = client.rpcClient.call(method, params);
				if (ret == null) {
					listener.onRequestFailed(new JeJSONRPCException(method,"NULL request result."));
				} else {
					// The result is stringified, so a JSON object reply reaches the listener as
					// its JSON text.
					String result = String.valueOf(ret);
					if (!TextUtils.isEmpty(result)) {
						listener.onRequestSuccess(result);
					} else {
						listener.onRequestFailed(new JeJSONRPCException(method,"Empty request result."));
					}
				}
			} catch (JSONRPCException e) {
				listener.onRequestFailed(new JeJSONRPCException(method, e.getMessage()));
			}
		}
	}
}
