/*
 * Keeps one shared registry that maps generated ids to CacheFile records, and one pool of worker
 * threads that is built on first use. Each createCacheFile overload builds a record from a local
 * File and a server address, registers it under a fresh id and returns it; getCacheFile finds it
 * later by that id. HttpDownloader takes the pool through getExecutor. shutdown discards the pool,
 * so the next getExecutor call builds a new one.
 */
package com.renlelia.qixin.servercachetransfer;

import com.renlelia.qixin.service.JeLog;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * CacheManager
 * 
 * 单例化，维护缓存文件的ID和路劲以及线程池
 */
public class CacheTransferManager {
	public static final String TAG = CacheTransferManager.class.getSimpleName();
	private static final Random random = new Random();
	private Map<String, CacheFile> cacheFiles = null;
	private static CacheTransferManager instance = null;
	private ExecutorService executor;
	
	private CacheTransferManager() {
		// The synchronizedMap wrapper makes each put from a caller and each get from a worker
		// thread run under the map's lock.
		cacheFiles = Collections.synchronizedMap(new HashMap<String, CacheFile>());
		// 清理ID对应的缓存文件
		clearCache();
	}

	/**
	 * Built on the first call; later calls return the same instance.
	 */
	public static CacheTransferManager getInstance() {
		if (instance == null)
			instance = new CacheTransferManager();

		return instance;
	}

	/**
	 * 清理ID对应的缓存文件
	 */
	private void clearCache() {
		cacheFiles.clear();// 清空缓存<id,file>对
	}

	/**
	 * 生成缓存ID
	 */
	private String generateId() {
		// Gives "cache-" followed by the decimal absolute value of a random long, for example
		// cache-42. A repeated id would replace the earlier entry when it is put into the map.
		return "cache-" + String.valueOf(Math.abs(random.nextLong()));
	}

	/**
	 * 
	 * @param file 文件
	 * @param fileAddr 文件服务器地址
	 */
	public CacheFile createCacheFile(File file, String fileAddr) {
		/** 生成缓存文件ID cache-xxxxxxxxxxxxxxx **/
		String cacheid = generateId();

		/** 创建缓存文件 **/
		CacheFile cachefile = new CacheFile(cacheid);
		// The size comes from file.length(), which is 0 for a missing file. The address fills both
		// fileAddr, which HttpDownloader requests, and srcUrl.
		cachefile.setFileName(file.getName());
		cachefile.setFilePath(file.getAbsolutePath());
		cachefile.setFileSize(file.length());
		cachefile.setFileAddr(fileAddr);
		cachefile.setSrcUrl(fileAddr);
		/** 添加缓存文件 **/
		cacheFiles.put(cacheid, cachefile);
		return cachefile;
	}
	
	/**
	 * 
	 * @param file 文件
	 * @param fileAddr 文件服务器地址
	 * @param fileSize 文件大小
	 */
	public CacheFile createCacheFile(File file, String fileAddr, long fileSize) {
		/** 生成缓存文件ID cache-xxxxxxxxxxxxxxx **/
		String cacheid = generateId();

		/** 创建缓存文件 **/
		CacheFile cachefile = new CacheFile(cacheid);
		cachefile.setFileName(file.getName());
		cachefile.setFilePath(file.getAbsolutePath());
		// Uses the caller's size instead, so the local file does not need to exist yet.
		cachefile.setFileSize(fileSize);
		cachefile.setFileAddr(fileAddr);
		cachefile.setSrcUrl(fileAddr);
		/** 添加缓存文件 **/
		cacheFiles.put(cacheid, cachefile);
		return cachefile;
	}

	public CacheFile createCacheFile(File file, String fileAddr, String fileid) {
		/** 生成缓存文件ID cache-xxxxxxxxxxxxxxx **/
		String cacheid = generateId();

		/** 创建缓存文件 **/
		CacheFile cachefile = new CacheFile(cacheid);
		cachefile.setFileName(file.getName());
		cachefile.setFilePath(file.getAbsolutePath());
		cachefile.setFileSize(file.length());
		cachefile.setFileAddr(fileAddr);
		// Same as the first form, plus the server-side fileid.
		cachefile.setFileId(fileid);
		cachefile.setSrcUrl(fileAddr);

		/** 添加缓存文件 **/
		cacheFiles.put(cacheid, cachefile);
		return cachefile;
	}
	
	public CacheFile createCacheFile(File file, String fileAddr, String fileid, long fileSize) {
		/** 生成缓存文件ID cache-xxxxxxxxxxxxxxx **/
		String cacheid = generateId();

		/** 创建缓存文件 **/
		CacheFile cachefile = new CacheFile(cacheid);
		cachefile.setFileName(file.getName());
		cachefile.setFilePath(file.getAbsolutePath());
		cachefile.setFileSize(fileSize);
		cachefile.setFileAddr(fileAddr);
		cachefile.setFileId(fileid);
		cachefile.setSrcUrl(fileAddr);

		/** 添加缓存文件 **/
		cacheFiles.put(cacheid, cachefile);
		return cachefile;
	}
	

	/**
	 * 获取缓存文件
	 * 
	 * @param cacheid
	 *            缓存文件id
	 */
	public CacheFile getCacheFile(String cacheid) {
		// Returns null for an id that was never registered.
		return cacheFiles.get(cacheid);
	}
	
	public ExecutorService getExecutor() {
		if (executor == null) {
			JeLog.d(TAG,"init File-Transfer thread pool");
			// At most five transfers run at once; any further jobs wait in the pool's queue.
			executor = Executors.newFixedThreadPool(5);
		}
		return executor;
	}

	public void shutdown() {
		if(executor != null) {
			// shutdownNow interrupts running jobs and drops queued ones. Clearing the field lets
			// getExecutor build a fresh pool.
			executor.shutdownNow();
			executor = null;
		}
	}
}
