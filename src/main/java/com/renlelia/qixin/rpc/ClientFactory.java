/*
 * Builds EimRpcClient instances aimed at the eimplugin JSON-RPC path over HTTPS and attaches the
 * listener that will receive results. The host and port come either from the app's configured
 * server address or from the caller. release clears the listener, so requests started afterwards
 * find none and are skipped.
 */
package com.renlelia.qixin.rpc;

import android.content.Context;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.service.JeLog;

public class ClientFactory {
    private static final String TAG = ClientFactory.class.getSimpleName();

    public static EimRpcClient createClient(Context context, RequestListener2 listener){
        String hostName = JeApplication.serverAddr.getEimHttpsIP(context);
        int eimPort = JeApplication.serverAddr.getEimHttpsPort(context);
        JeLog.i(TAG, "ip: " + hostName + ", port: " + eimPort);

        String url = String.format("https://%s:%s/plugins/eimplugin/jsonrpc", hostName, eimPort);
        EimRpcClient rpcClient = new EimRpcClient(url, hostName);
        // The port is also registered for the https scheme on the underlying client, besides
        // appearing in the URL.
        rpcClient.setPort(eimPort);
        rpcClient.setListener(listener);
        return rpcClient;
    }

    public static EimRpcClient createClientWithHost(Context context,String hostName,int port, RequestListener2 listener){
        String url = String.format("https://%s:%s/plugins/eimplugin/jsonrpc", hostName, port);
        EimRpcClient rpcClient = new EimRpcClient(url, hostName);
        rpcClient.setPort(port);
        rpcClient.setListener(listener);
        return rpcClient;
    }
    
    public static void release(EimRpcClient rpcClient){
    	if(rpcClient != null){
    		rpcClient.setListener(null);
    	}
    }
}
