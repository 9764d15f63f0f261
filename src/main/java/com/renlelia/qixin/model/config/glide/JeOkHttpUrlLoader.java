package com.renlelia.qixin.model.config.glide;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;

public class JeOkHttpUrlLoader implements ModelLoader{

	private final OkHttpClient client;

	@Override
	public DataFetcher getResourceFetcher(Object model, int width, int height) {
		return buildFetcher((GlideUrl)model, width, height);
	}
	
	public JeOkHttpUrlLoader(OkHttpClient client) {
        this.client = client;
    }

	/**
	 * Width and height are not passed on. Every fetcher from this loader uses the same client.
	 */
	public DataFetcher<InputStream> buildFetcher(GlideUrl url, int width, int height) {
		return new JeOkHttpStreamFetcher(client, url);
	}
}
