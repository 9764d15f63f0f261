/*
 * Abstract form of a transfer job. Subclasses receive an XMPP connection and a
 * CacheTransferManager through setters, then run a cache file either through execute, which
 * returns success, or through start.
 */
package com.renlelia.qixin.servercachetransfer;

import org.jivesoftware.smack.XMPPConnection;

/*
 * 传输处理抽象类
 */
public abstract class TransferHandler {
	private static final String TAG = TransferHandler.class.getSimpleName();

	public abstract boolean execute(CacheFile cachefile,
			TransferCallback callback);

	public abstract void setConnection(XMPPConnection connection);

	public abstract void setCacheManager(CacheTransferManager cachemanager);

	public abstract void start(CacheFile cachefile, TransferCallback callback);
}
