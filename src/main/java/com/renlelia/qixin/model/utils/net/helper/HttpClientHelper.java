package com.renlelia.qixin.model.utils.net.helper;

import com.renlelia.qixin.model.utils.net.okhttp.builder.HttpClientBuilder;
import com.renlelia.qixin.model.utils.net.okhttp.listener.ProgressListener;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import java.util.Iterator;

/**
 * Releases what a client built by HttpClientBuilder holds once a transfer is over.
 */
public class HttpClientHelper {

    /** Drops the client's progress interceptors for the listener and closes idle connections. */
    public static void releaseClient(OkHttpClient client, ProgressListener listener) {
        Iterator<Interceptor> it = client.networkInterceptors().iterator();
        while (it.hasNext()) {
            Interceptor interceptor = it.next();
            if (interceptor instanceof HttpClientBuilder.ProgressInterceptor
                    && ((HttpClientBuilder.ProgressInterceptor) interceptor).getListener() == listener) {
                it.remove();
            }
        }
        if (client.getConnectionPool() != null) {
            client.getConnectionPool().evictAll();
        }
    }
}
