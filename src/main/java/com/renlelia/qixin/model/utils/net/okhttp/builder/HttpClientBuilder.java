/*
 * Builds an OkHttp 2 client through chained setters and can attach a network interceptor that
 * reports upload progress. create must be called first, because every setter writes straight to
 * the client it makes, and build returns that same instance. When a listener is given,
 * ProgressInterceptor swaps each request body for a CountingBody, which reports bytes as they pass
 * into the sink. The interceptor then sends one final report with done set once the response
 * arrives. HttpClientHelper.releaseClient later removes the interceptor by matching the listener
 * instance.
 */
package com.renlelia.qixin.model.utils.net.okhttp.builder;

import com.renlelia.qixin.model.utils.net.okhttp.listener.ProgressListener;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Builds an OkHttp 2 client with timeouts and an optional upload progress listener.
 */
public class HttpClientBuilder {
    private OkHttpClient client;

    /** Starts a new client. */
    public HttpClientBuilder create() {
        // Each call replaces the client, so settings made before it are lost.
        client = new OkHttpClient();
        return this;
    }

    public HttpClientBuilder connectTimeout(long timeout, TimeUnit unit) {
        client.setConnectTimeout(timeout, unit);
        return this;
    }

    public HttpClientBuilder readTimeout(long timeout, TimeUnit unit) {
        client.setReadTimeout(timeout, unit);
        return this;
    }

    public HttpClientBuilder writeTimeout(long timeout, TimeUnit unit) {
        client.setWriteTimeout(timeout, unit);
        return this;
    }

    /** Reports the progress of every request body the client sends. */
    public HttpClientBuilder progressListener(ProgressListener listener) {
        if (listener != null) {
            // Registered as a network interceptor, so the wrapped body is the one actually written
            // to the connection.
            client.networkInterceptors().add(new ProgressInterceptor(listener));
        }
        return this;
    }

    public OkHttpClient build() {
        return client;
    }

    /** Network interceptor that wraps the request body to count the bytes written. */
    public static class ProgressInterceptor implements Interceptor {
        final ProgressListener listener;

        ProgressInterceptor(ProgressListener listener) {
            this.listener = listener;
        }

        public ProgressListener getListener() {
            return listener;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            final Request request = chain.request();
            RequestBody body = request.body();
            // Bodiless requests such as GET pass through with no progress reports.
            if (body == null) {
                return chain.proceed(request);
            }
            Request counted = request.newBuilder()
                    .method(request.method(), new CountingBody(body, request, listener)).build();
            Response response = chain.proceed(counted);
            // The final report passes the body's length as both counts with done set.
            // contentLength may be -1 when the size is unknown.
            listener.onProgress(body.contentLength(), body.contentLength(), true, request, counted,
                    response, response.networkResponse());
            return response;
        }
    }

    static class CountingBody extends RequestBody {
        private final RequestBody delegate;
        private final Request request;
        private final ProgressListener listener;

        CountingBody(RequestBody delegate, Request request, ProgressListener listener) {
            this.delegate = delegate;
            this.request = request;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long length = contentLength();
            // Counting happens on the way to the real sink, so written grows by each chunk. For
            // example, chunks of 8192, 8192 and 3616 bytes report 8192, 16384 and 20000.
            Sink counting = new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    listener.onProgress(written, length, false, request, request, null, null);
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            // Okio.buffer holds data until flushed. Without this flush the last bytes would never
            // pass through the counting sink or reach the request.
            buffered.flush();
        }
    }
}
