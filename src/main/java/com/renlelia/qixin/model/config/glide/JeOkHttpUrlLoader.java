package com.renlelia.qixin.model.config.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.renlelia.qixin.model.utils.net.http.HttpClientHelper;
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

	/**
	 * The default factory for {@link com.renlelia.qixin.model.config.glide.JeOkHttpUrlLoader}s.
	 */
	public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream>{
		/**
		 * Volatile is needed for the double-checked init below. Without it, another thread could see a
		 * non-null client that is not fully built.
		 */
		private static volatile OkHttpClient sharedClient;

		private OkHttpClient client;

		private static OkHttpClient getSharedClient() {
			if (sharedClient == null) {
				synchronized (Factory.class) {
					// The second check, inside the lock, stops two threads that both saw null from
					// each creating a client.
					if (sharedClient == null) {
						sharedClient = HttpClientHelper.createClient();
					}
				}
			}
			return sharedClient;
		}

		/**
		 * Constructor for a new Factory that runs requests using a static singleton client.
		 */
		public Factory() {
			// Every factory made this way shares one client and its settings.
			this(getSharedClient());
		}

		/**
		 * Constructor for a new Factory that runs requests using given client.
		 *
		 * @param client this is typically an instance of {@code OkHttpClient}.
		 */
		public Factory(OkHttpClient client) {
			this.client = client;
		}

		@Override public ModelLoader<GlideUrl, InputStream> build(Context context,
				GenericLoaderFactory factories) {
			// Each loader gets this factory's client, not a new one.
			return new JeOkHttpUrlLoader(client);
		}

		/**
		 * The client is left open here, since other factories may still share it.
		 */
		@Override public void teardown() {
			// Do nothing.
		}
	}
}
