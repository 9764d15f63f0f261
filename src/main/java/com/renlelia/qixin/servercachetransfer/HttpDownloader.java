/*
 * Downloads the address stored in a CacheFile to the record's local path with HTTP GET, running on
 * the pool from CacheTransferManager. startDownload submits a job that calls doDownload for up to
 * three tries of downloadTask, then maps the result to one ending callback. downloadTask adds a
 * download token to the URL, resumes with a Range header when the local file exists, and writes
 * the body in reads of 131072 bytes while checking the record's terminate and pause flags. It
 * writes progress, speed and status into the CacheFile and sends them through onWrite. The status
 * it leaves behind decides whether doDownload retries and which ending callback startDownload
 * calls.
 */
package com.renlelia.qixin.servercachetransfer;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.utils.PreferenceStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;

import org.jivesoftware.smack.XMPPConnection;

/*
 * http文件处理类
 */
public class HttpDownloader extends CacheTransferBase {
	private static final String TAG = HttpDownloader.class.getSimpleName();
	private CacheTransferManager cacheManager;
	private Context context;
	/**
	 * Set by the callers; a failed download is reported only through the callback, never to this
	 * connection.
	 */
	XMPPConnection connection;
	
	public HttpDownloader(Context context, CacheTransferManager cachemanager) {
		this.cacheManager = cachemanager;
		this.context = context;
	}

	/**
	 * 开始http下载文件
	 * 
	 * @param cachefile
	 *            缓存文件
	 * @param callback
	 */
	public void startDownload(final CacheFile cachefile, final TransferCallback callback) {
        // The job runs on the manager's five-thread pool, so startDownload returns at once and
        // every callback comes from a worker thread.
        ExecutorService executor = cacheManager.getExecutor();
        executor.submit(new Runnable() {
            public void run() {
                boolean isSuccessful = doDownload(cachefile, callback, 3);
                // The caller's terminate and pause flags are checked before the status left by
                // downloadTask, so a stopped download reports onTerminate or onPause even when its
                // status is 8.
                if (callback != null && !isSuccessful && cachefile.isTerminated()) {
                    callback.onTerminate(cachefile);
                }else if(callback != null && !isSuccessful && cachefile.isPaused()){
                	callback.onPause(cachefile);
                } else if(callback != null && !isSuccessful && cachefile.getStatus() == 8){
                	callback.onNotFound(cachefile);
                } else if (callback != null && !isSuccessful) {
                    callback.onError(cachefile);
                } else if (callback != null && isSuccessful) {
                    callback.onComplete(cachefile);
                }
            }
        });
    }
	
	/**
	 * Calls downloadTask up to downloadtime times. Only success or status 8 from a 404 ends the
	 * loop early, so a pause, a terminate, a 401 or any other failure is tried again. With 3, the
	 * sequence fail, fail, succeed returns true on the third call; with 0 or less, nothing runs
	 * and the result is false.
	 */
	public boolean doDownload(CacheFile cachefile, TransferCallback callback, int downloadtime){
		int nowTime = 0;
		boolean isSuccess = false;
		while (nowTime < downloadtime ) {
			nowTime++;
			try {
				isSuccess = downloadTask(cachefile, callback);
				if (isSuccess || cachefile.getStatus() == 8) {
					break;
				}
			} catch (Exception e) {
				if (nowTime < downloadtime) {
					isSuccess = downloadTask(cachefile, callback);
					if (isSuccess || cachefile.getStatus() == 8) {
						break;
					}
				}
			}
		}
		return isSuccess;
	}
	
	private boolean downloadTask(CacheFile cachefile, TransferCallback callback){
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream localFileOutputStream = null;
        RandomAccessFile randomAccessFile = null;
        long totalWriteBytes = 0;
        // Each try starts at status 1 and fires onConnecting, so a retried download reports
        // connecting again.
        cachefile.setStatus(1);//准备连接
        if (callback != null) {
            callback.onConnecting(cachefile);
        }
        
        String urlString = cachefile.getFileAddr();
        // An empty address skips the rewrite. A null one then fails at urlString.contains, outside
        // this method's catch clauses.
        if(!TextUtils.isEmpty(urlString)) {
        	urlString = JeApplication.serverAddr.replaceUrlDomain(urlString);
        }
        
        try {
        	String token = "token=" + PreferenceStore.getDownloadToken(context);
        	String requestUrl;
        	// The token is added to an existing query with & or starts a new query with ?. For
        	// example, "/f?a=1" becomes "/f?a=1&token=…" and "/f" becomes "/f?token=…".
        	if(urlString.contains("?")){
        		requestUrl = urlString + "&" + token;
        	}else{
        		requestUrl = urlString + "?" + token;
        	}
        	
        	Log.d(TAG, "downloadTask, urlString " + urlString);
            URL url = new URL(requestUrl);
            
            byte buffer[] = new byte[131072];
            connection = (HttpURLConnection) url.openConnection();
            if (null != Build.VERSION.SDK && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				connection.setRequestProperty("Connection", "close");
			}
            connection.setRequestProperty("Content-Type", "");
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setReadTimeout(30000); // 设置超时等待时间
            connection.setConnectTimeout(30000);// 连接超时时间
            
            File localFile = new File(cachefile.getFilePath());//本地文件
            long localFileSize = 0;//已下载文件长度
            int responseCode = 0;//响应码
			// On resume the stored file size is left as it was set before, so progress is measured
			// against the full size.
			if (localFile.exists()) {// 文件存在,断点续传
				localFileSize = localFile.length();//已下载文件长度
				connection.setRequestProperty("Range", "bytes=" + localFileSize + "-");// 设置返回内容（实体）截取 获取流文件时从localFileSize位置开始返回内容
			} else {
				localFileSize = 0;
				// getContentLength opens the connection and returns -1 when the length is unknown.
				// calculateProgress then stays at 0, so no progress onWrite fires.
				cachefile.setFileSize(connection.getContentLength());// 获取文件大小
			}
			// getResponseCode sends the request, so every request property above must already be
			// set.
			responseCode = connection.getResponseCode();// 文件请求响应码
			// A 200 answer carries the whole body, so the file is rewritten from the start.
			if (responseCode == HttpURLConnection.HTTP_OK && localFileSize > 0) {
				localFileSize = 0;
			}
			// The count includes bytes resumed from disk, so progress covers the whole file and
			// not just this session.
			totalWriteBytes = localFileSize;//已下载文件长度
			JeLog.d(TAG,"http dowload responseCode "+ responseCode);
			/*200 - OK-----成功
			201 - Created-----新的URI创建
			202 - Accepted----- 请求已接收但不一定能响应
			203-Non-Authoritative Information-----非授权信息
			204 - No Content ----- 没有内容
			205-Reset Content----- 重设内容
			206- Partial Content ----- 范围请求*/
			
			if(responseCode == 404){
				// Status 8 ends doDownload's retries and leads startDownload to call onNotFound.
				cachefile.setStatus(8);
				return false;
			}
			
			if(responseCode == 401){
				// Status 10 is set only here. It is still retried and reported through onError.
				cachefile.setStatus(10);
				return false;
			}
			
			// With no local bytes, a 416 falls through to the generic error below.
			if(responseCode == 416 && localFileSize > 0){
				// the requested range starts at the end of the file, so it is already complete
				cachefile.setStatus(4);
				return true;
			}
			
			// Codes from 400 up to 699 count as plain errors; other codes below 400 go on to read
			// the body.
			if(responseCode >= 400 && responseCode < 700){
				cachefile.setStatus(6);
				return false;
			}
			
			cachefile.setStatus(2);//正在传送
			if (callback != null) {
				callback.onUpdate(cachefile);
			}

			// startTime anchors the elapsed time, while oldTime and newTime mark the two ends of
			// each progress step for the speed.
			long startTime = System.currentTimeMillis();
			// 计算文件传送速度[前段时间差值]
			long newTime = startTime;
			long oldTime = startTime;
			long lastWriteBytes = totalWriteBytes;

			inputStream = connection.getInputStream();// 由输入流读取文件
			int numRead = -1;
			// The resume path is reached only when the file had content and the answer was not
			// 200. Each chunk is written at the current end of the file.
			if (localFileSize > 0) {// 文件存在则下载并写文件
				randomAccessFile = new RandomAccessFile(localFile, "rw");

				while ((numRead = inputStream.read(buffer)) != -1) {

					// The flags are checked after each read, so a stop takes effect within one
					// buffer and the chunk just read is not written. A pause fires onWrite with
					// status 3 before status 9 is set below.
					if (cachefile.isTerminated()) {
						break;
					} else if (cachefile.isPaused()) {
						cachefile.setStatus(3);
						if (callback != null) {
							callback.onWrite(cachefile);
						}
						break;
					}

					randomAccessFile.seek(localFileSize);//移动到已下载文件的末尾，按偏移量localFileSize
					randomAccessFile.write(buffer, 0, numRead);//把buffer中numRead个字节写入文件
					localFileSize += numRead;//已下载文件大小+本次所下载字节数
					totalWriteBytes += numRead;//已累计下载的字节数

					/* 通知目前已经下载完成的数据长度(更新进度条) */
					double updateProgress = cachefile.calculateProgress(totalWriteBytes);//已下载文件长度/文件的完整长度
					// Updates fire only on steps above 5 percent and at exactly 1.0. For example,
					// a 131072-byte read of a 1000000-byte file gives 0.131072, which is past
					// 0.05, so it fires.
					if (updateProgress - cachefile.getProgress() > 0.05 || updateProgress == 1.0) {
						/* 更新状态 */
						cachefile.setProgress(updateProgress);
						oldTime = newTime;
						newTime = System.currentTimeMillis();
						cachefile.setEscapeTime(newTime - startTime);
						// Speed in kB/s counts the bytes since the previous update over the time
						// since it. For example, 131072 bytes over 500 ms gives 262.144.
						double tempspeed = ((totalWriteBytes - lastWriteBytes)/1000.0)/((newTime - oldTime)/1000.0);
						lastWriteBytes = totalWriteBytes;
						cachefile.setSpeed(tempspeed);
						cachefile.setStatus(3);
						if (callback != null) {
							callback.onWrite(cachefile);
						}
					}
				}
			} else {// 文件不存在则直接下载
				localFileOutputStream = new FileOutputStream(cachefile.getFilePath());
				// Same loop as the resume path, but writing in order through a stream that was
				// just created or truncated.
				while ((numRead = inputStream.read(buffer)) != -1) {

					if (cachefile.isTerminated()) {
						break;
					} else if (cachefile.isPaused()) {
						cachefile.setStatus(3);
						if (callback != null) {
							callback.onWrite(cachefile);
						}
						break;
					}

					localFileOutputStream.write(buffer, 0, numRead);
					totalWriteBytes += numRead;//已累计下载的字节数
					// 通知目前已经下载完成的数据长度(更新进度条)
					double updateProgress = cachefile.calculateProgress(totalWriteBytes);
					if (updateProgress - cachefile.getProgress() > 0.05 || updateProgress == 1.0) {
						/* 更新状态 */
						cachefile.setProgress(updateProgress);
						oldTime = newTime;
						newTime = System.currentTimeMillis();
						cachefile.setEscapeTime(newTime - startTime);
						double tempspeed = ((totalWriteBytes - lastWriteBytes)/1000.0)/((newTime - oldTime)/1000.0);
						lastWriteBytes = totalWriteBytes;
						cachefile.setSpeed(tempspeed);
						cachefile.setStatus(3);
						if (callback != null) {
							callback.onWrite(cachefile);
						}
					}
				}
			}
			
			// The streams are closed before any of the returns below. The partial file stays on
			// disk for a later Range resume.
			if(localFileOutputStream != null){
				localFileOutputStream.close();
				localFileOutputStream = null;
			}
			if(inputStream != null){
				inputStream.close();
				inputStream = null;
			}
			if(randomAccessFile != null){
				randomAccessFile.close();
				randomAccessFile = null;
			}
			
			// Statuses 5 and 9 return false. doDownload still retries, and each retry stops again
			// after its first read while the flag stays set.
			if(cachefile.isTerminated()){//终止
				cachefile.setStatus(5);
				return false;
			}
			if(cachefile.isPaused()){//暂停
				cachefile.setStatus(9);
				return false;
			}
			try{
				// The code is read again only for the log, and any failure here is ignored.
				int responsecode = connection.getResponseCode();
				JeLog.i(TAG, "http response code: "+responsecode);
			}catch (Exception e){
				e.printStackTrace();
			}
			// numRead is -1 only when the body was read to its end.
			if(numRead == -1){//完成
				cachefile.setStatus(4);
				return true;
			}else{
				cachefile.setStatus(6);
				JeLog.d(TAG, "download onError, numRead is not -1, download not complete");
				return false;
			}
		} catch (MalformedURLException e) {
			JeLog.d(TAG, "download onError, MalformedURLException");
			JeLog.stackTrace(TAG, e);
			// 出现错误
			cachefile.setStatus(6);
			return false;
		} catch (SocketTimeoutException e){
			// 30-second connect or read timeouts end here. The streams are closed quietly before
			// status 6 is set.
			JeLog.stackTrace(TAG, e);
			try {
				if (localFileOutputStream != null)
					localFileOutputStream.close();
				if (inputStream != null)
					inputStream.close();
				if (randomAccessFile != null)
					randomAccessFile.close();
			} catch (IOException e1) {
				JeLog.d(TAG,"download onError, stream close IOException");
			}
			cachefile.setStatus(6);
			JeLog.d(TAG,"download onError, SocketTimeoutException");
			return false;
		} catch (IOException e) {
			// 出现错误
			e.printStackTrace();
			// If closing the output stream fails, the method returns at once without closing the
			// input stream or the random-access file.
			if (localFileOutputStream != null) {
				try {
					localFileOutputStream.close();
				} catch (IOException e2) {
					// 出现错误
					cachefile.setStatus(6);
					JeLog.d(TAG,"download onError, IOException");
					return false;
				}
			}
			// 关闭输入流
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e2) {
					// 出现错误
					cachefile.setStatus(6);
					JeLog.d(TAG,"download onError, IOException");
					return false;
				}
			}
			try {
				if (randomAccessFile != null)
					randomAccessFile.close();
			} catch (IOException e2) {
				// 关闭失败时忽略
			}
			// 出现错误
			cachefile.setStatus(6);
			JeLog.d(TAG,"download onError, IOException");
			return false;
		}
	}

	public void setConnection(XMPPConnection connection) {
		this.connection = connection;
	}
}
