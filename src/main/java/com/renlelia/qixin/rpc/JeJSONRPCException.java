/*
 * Exception that carries the RPC method name and a numeric code parsed out of its message text.
 * The code stays -1 when the message has no code or the code does not parse as an integer.
 */
package com.renlelia.qixin.rpc;

import android.text.TextUtils;

import com.renlelia.qixin.utils.ChatHelper;

public class JeJSONRPCException extends Exception {
	/**
	 * -1 marks "no code found" for callers of getCode.
	 */
	private int code=-1;
	private String method="";
	
	public JeJSONRPCException() {
		super();
	}
	
	public JeJSONRPCException(String detailMessage) {
		this("",detailMessage);
	}
	
	public JeJSONRPCException(String method,String detailMessage) {
		super(detailMessage);
		this.method=method;
		if(!TextUtils.isEmpty(detailMessage)){
			// The message is passed through removeQuotesAndBraces and split on commas, and the
			// first fragment containing "code:" ends the search. A fragment "code:500" gives 500,
			// while "code: 500" fails parseInt and leaves -1.
			String[] arrStr = ChatHelper.removeQuotesAndBraces(detailMessage).split(",");
			int pos;
			for(String str:arrStr){
				pos=str.indexOf("code:");
				if(pos>=0){
					try {
						code=Integer.parseInt(str.substring(pos+"code:".length()));
					}catch (NumberFormatException e) {
					}
					break;
				}
			}
		}
	}
	
	public int getCode() {
		return code;
	}
}
