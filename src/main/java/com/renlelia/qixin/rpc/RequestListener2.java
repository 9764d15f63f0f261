/*
 * Callback pair through which EimRpcClient reports each request's outcome.
 */
package com.renlelia.qixin.rpc;

public interface RequestListener2 {
	void onRequestSuccess(String result);
	void onRequestFailed(JeJSONRPCException ex);
}
