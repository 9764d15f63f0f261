package com.renlelia.qixin.model.utils.net.http;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * Creates the OkHttp clients the app shares (Glide image loading).
 */
public class HttpClientHelper {
    private static Context appContext;

    /** Called once from JeApplication.onCreate. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    /** A client with 15 s connect and 30 s read/write timeouts. */
    public static OkHttpClient createClient() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        client.setWriteTimeout(30, TimeUnit.SECONDS);
        return client;
    }
}
