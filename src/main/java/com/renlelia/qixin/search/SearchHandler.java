/*
 * Sends search requests to a SearchWorker on one background looper shared by all instances, and
 * gets the filled request back on its own thread. Each request is a SearchRequest naming this
 * handler, sent with the token as what and 1 as arg1. The worker replies with the same token and
 * op, and handleMessage hands the result to onQueryComplete for subclasses. enabled and filterJid
 * are also read by the worker thread.
 */
package com.renlelia.qixin.search;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.renlelia.qixin.service.aidl.ICoreService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SearchHandler extends Handler {

	static final String TAG = SearchHandler.class.getSimpleName();
	private Handler workerHandler;
	WeakReference<ContentResolver> resolverRef;
	WeakReference<ICoreService> serviceRef;
	Context context;
	boolean enabled = true;
	String filterJid = null;
	/**
	 * Created on first construction and never quit, so requests from every instance run one at a
	 * time in arrival order.
	 */
	private static Looper sLooper = null;
	
	public SearchHandler(Context context,
			ContentResolver resolver, ICoreService service) {
		resolverRef = new WeakReference<ContentResolver>(resolver);
		serviceRef = new WeakReference<ICoreService>(service);
		this.context = context.getApplicationContext();
		
		synchronized (AsyncQueryHandler.class) {
            if (sLooper == null) {
            	HandlerThread thread = new HandlerThread("AsyncQueryWorker");
                thread.start();
                sLooper = thread.getLooper();
            }
		}
		workerHandler = createHandler(sLooper);
	}

	protected Handler createHandler(Looper looper) {
		return new SearchWorker(this, looper);
	}

	/**
	 * Cancels the given token.
	 * 
	 * @param token
	 *            The token to cancel.
	 */
	public final void cancel(int token) {
		// Only pending requests are dropped; a running one stops at its next stage check, though
		// the worker sets enabled back to true on the next request.
		workerHandler.removeMessages(token);
		enabled = false;
	}

	public void startQuery(int token, String key) {
		Message msg = workerHandler.obtainMessage(token);
		msg.arg1 = 1;// Query的标志

		SearchRequest request = new SearchRequest();
		request.handler = this;
		request.argument = key;
		msg.obj = request;
		workerHandler.sendMessage(msg);
	}

	public void startQueryExcluding(int token, String key,String excludeJid) {
		// filterJid stays set for later startQuery calls, since nothing here clears it.
		filterJid = excludeJid;
		Message msg = workerHandler.obtainMessage(token);
		msg.arg1 = 1;// Query的标志
		SearchRequest request = new SearchRequest();
		request.handler = this;
		request.argument = key;
		msg.obj = request;
		workerHandler.sendMessage(msg);
	}

	@Override
	public void handleMessage(Message msg) {
		SearchRequest request = (SearchRequest) msg.obj;
		int token = msg.what;
		int op = msg.arg1;
		switch (op) {
		case 1:
			onQueryComplete(token, request.argument, request.result);
			break;
		}
	}

	/**
	 * Called when an asynchronous query is completed.
	 * 
	 * @param token
	 *            the token to identify the query, passed in from
	 *            {@link #startQuery}.
	 * @param cookie
	 *            the cookie object that's passed in from {@link #startQuery}.
	 * @param result
	 *            The results of the query.
	 */
	protected void onQueryComplete(int token, Object cookie, Object result) {
	}

	/**
	 * Keeps the last item per jid and returns them in HashMap order, so callers sort afterwards.
	 */
	List<SearchItem> dedupeByJid(List<SearchItem> resluts){
		HashMap<String, SearchItem> jidMap = new HashMap<String, SearchItem>();
		List<SearchItem> dedupResults = new ArrayList<SearchItem>();
		for(SearchItem item : resluts)
		{
			jidMap.put(item.getJid(), item);
		}
		Set<String> keySet = jidMap.keySet();
		for(Object jid : keySet)
		{
			SearchItem item = jidMap.get(jid);
			dedupResults.add(item);
		}
		return dedupResults;
	}
}
