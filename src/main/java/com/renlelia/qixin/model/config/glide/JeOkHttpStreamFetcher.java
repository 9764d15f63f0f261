/*
 * Fetches an image's bytes for Glide with OkHttp. loadData checks the URL, sends a synchronous
 * request that carries the GlideUrl's headers, and returns the body as a stream tied to its
 * Content-Length. The stream and the response body are kept in fields so that cleanup, which runs
 * after loading, can close both. getId supplies the GlideUrl cache key that identifies the data.
 */
package com.renlelia.qixin.model.config.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.renlelia.qixin.model.utils.log.LogWrapper;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class JeOkHttpStreamFetcher implements DataFetcher{
	
	private final OkHttpClient client;
	private final GlideUrl glideUrl;
	private InputStream stream;
	private ResponseBody responseBody;
	
	@Override
	public Object loadData(Priority p) throws IOException {
		 return openStream(p);
	}
	
	public JeOkHttpStreamFetcher(OkHttpClient client, GlideUrl glideUrl) {
	        this.client = client;
	        this.glideUrl = glideUrl;
	}

	
	public InputStream openStream(Priority p) throws IOException {
		// HttpUrl.parse returns null for a URL OkHttp cannot accept, so that URL is logged and
		// rejected before any request is built.
		if (HttpUrl.parse(glideUrl.toStringUrl()) == null) {
			String errorString = "unexpected url: " + glideUrl.toStringUrl();
			LogWrapper.error("userscene_glide", errorString);
			throw new IllegalArgumentException(errorString);
		}
        Request.Builder requestBuilder = new Request.Builder()
                .url(glideUrl.toStringUrl());
        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.addHeader(key, headerEntry.getValue());
        }
        Request request = requestBuilder.build();
        // execute blocks the calling thread until the response arrives, or it throws IOException.
        Response response = client.newCall(request).execute();
        // Stored before the status check so that cleanup can still close the body of a failed
        // response.
        responseBody = response.body();
        if (!response.isSuccessful()) {
            String errorString = "Request failed with code: " + response.code();
            LogWrapper.error("userscene_glide", errorString);
            throw new IOException(errorString);
        }

        long contentLength = responseBody.contentLength();
        // Wraps the body stream together with its Content-Length so that Glide can check reads
        // against it.
        stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
        return stream;
	}

	@Override
	public void cleanup() {
		// Each close has its own try, so a failure while closing the stream still lets the body
		// close.
		try {
			if(stream != null){
				stream.close();
			}
		} catch (IOException e) {
		}
		try {
			if(responseBody != null){
				responseBody.close();
			}
		} catch (IOException e) {
		}
	}

	@Override
	public String getId() {
		return glideUrl.getCacheKey();
	}

	@Override
	public void cancel() {
	}

}
