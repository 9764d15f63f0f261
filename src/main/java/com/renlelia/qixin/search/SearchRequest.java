/*
 * Round-trip payload: the reply handler, the query key and the result list.
 */
package com.renlelia.qixin.search;

import android.os.Handler;

public final class SearchRequest {
	public Handler handler;
	public Object argument;
	public Object result;
	
	protected SearchRequest() { }
}
