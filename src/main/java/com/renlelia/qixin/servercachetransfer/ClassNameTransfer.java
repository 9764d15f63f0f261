/*
 * Uploads a cache file by handing it to an UploadTask. execute runs the upload on the caller's
 * thread. start runs it on the cache manager's executor and then reports the result to the
 * callback. setCacheManager must be called before start, because start reads the executor from it.
 */
package com.renlelia.qixin.servercachetransfer;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 传输方式 44（头像上传）：同步执行，经 jeVFS 申请地址后上传，结果地址写入 srcUrl。
 * 具体上传交给 UploadTask。
 */
public class ClassNameTransfer extends TransferHandler {

	private final UploadTask uploadTask = new UploadTask();
	private CacheTransferManager cacheManager;

	@Override
	public void setConnection(XMPPConnection connection) {
		uploadTask.setConnection(connection);
	}

	@Override
	public void setCacheManager(CacheTransferManager cachemanager) {
		cacheManager = cachemanager;
		uploadTask.setCacheManager(cachemanager);
	}

	@Override
	public boolean execute(CacheFile cachefile, TransferCallback callback) {
		return uploadTask.execute(cachefile, callback);
	}

	/**
	 * 在传输管理器的线程池里执行，结束时通知 callback。
	 */
	@Override
	public void start(final CacheFile cachefile, final TransferCallback callback) {
		// The boolean returned by execute picks onComplete or onError; with a null callback the
		// result is simply dropped.
		cacheManager.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				boolean result = execute(cachefile, callback);
				if (callback != null) {
					if (result) {
						callback.onComplete(cachefile);
					} else {
						callback.onError(cachefile);
					}
				}
			}
		});
	}
}
