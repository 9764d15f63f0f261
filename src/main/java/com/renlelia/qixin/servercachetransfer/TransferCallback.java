/*
 * Receives a transfer's events. HttpDownloader calls onConnecting, onUpdate and onWrite as it
 * runs, then one ending method per startDownload call.
 */
package com.renlelia.qixin.servercachetransfer;

/*
 * 传输回调接口
 */
public interface TransferCallback {
	void onUpdate(CacheFile cachefile);//状态更新
	
	void onWrite(CacheFile cachefile);//写入进度

	void onConnecting(CacheFile cachefile);//开始连接

	void onComplete(CacheFile cachefile);//传输成功

	void onTerminate(CacheFile cachefile);//终止

	void onPause(CacheFile cachefile);//暂停

	void onError(CacheFile cachefile);//错误
	
	void onNotNeedUpload(CacheFile cachefile);//秒传处理

	void onNotFound(CacheFile cachefile);
}
