/*
 * Abstract base extended by HttpDownloader; it declares only a private log tag.
 */
package com.renlelia.qixin.servercachetransfer;

/*
 * 传输基类
 */
public abstract class CacheTransferBase {
	private static final String TAG = CacheTransferBase.class.getSimpleName();

}
