/*
 * Uploads a local file through the jeVFS service component in two phases on the manager's
 * executor. start calls applyUploadAddress when no bytes have yet been sent. That method sends a
 * GET IQ with the name, size, receiver and original URL, and adds the digest unless the receiver
 * is the user's own account. The reply's address and id are stored on the CacheFile. doUpload then
 * streams the file or its remainder by HTTP PUT, reports progress through the callback, and counts
 * the upload as complete only on a 2xx response.
 */
package com.renlelia.qixin.servercachetransfer;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.protocol.OfflineFileIQ;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.utils.ChatHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class JeVfsUploadTask extends TransferHandler {
	
	static final String TAG = JeVfsUploadTask.class.getSimpleName();
	
	private CacheTransferManager manager ;
	private XMPPConnection connection;
	/**
	 * Set only after onTerminate has been delivered, so the catch blocks skip a second onError;
	 * nothing here clears it, so it carries over to later uploads by this instance.
	 */
	private boolean terminated = false;
	
	@Override
	public void setCacheManager(CacheTransferManager manager) {
		this.manager = manager;
	}

	@Override
	public void setConnection(XMPPConnection connection) {
		this.connection = connection;
		
	}

	@Override
	public void start(final CacheFile cacheFile, final TransferCallback callback) {
		// Both phases run on a worker thread after a 100 ms pause, so start returns at once.
		manager.getExecutor().submit(new Runnable(){

			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// A positive transfer size means bytes were already sent, so the stored address is
				// reused instead of requesting a new one.
				if (cacheFile.getTransferSize() <= 0) {
					applyUploadAddress(cacheFile, callback);
				}
				
				JeLog.d(TAG, "after applying upload address, status: " + cacheFile.getStatus() + " transfersize " + cacheFile.getTransferSize());
				
				// Statuses 3 and 7 set by applyUploadAddress end the task here without an upload.
				if (cacheFile.getTransferSize() > 0 || cacheFile.getStatus() == 2) {
					doUpload(cacheFile, callback);
				}
			}
		});
    	
	}

	@Override
	public boolean execute(CacheFile cacheFile, TransferCallback transferCallback) {
		// Returns false and does nothing; uploads run only through start.
		return false;
	}

	/**
	 * The outcome is written onto cacheFile. A reply that reports no upload is needed gives status
	 * 7 with the id and address. A reply with an address gives status 2 and the rewritten address.
	 * A missing or ERROR reply, or one without an address, gives status 3 and onError.
	 */
	public void applyUploadAddress(CacheFile cacheFile, TransferCallback callback) {
		OfflineFileIQ file_req = new OfflineFileIQ();
		file_req.setType(IQ.Type.GET);
		file_req.setFileName(ChatHelper.escapeXmlAmpersand(cacheFile.getFileName()));
		file_req.setFileSize(cacheFile.getFileSize());
		file_req.setFrom(connection.getUser());
		file_req.setTo("jeVFS." + connection.getServiceName());
		file_req.setReceiverJid(cacheFile.getReceiver());
		file_req.setOriginalUrl(cacheFile.getOriginalUrl());
		cacheFile.setStatus(1);
		
		if(callback != null)
			callback.onUpdate(cacheFile);
		
		final IQ req_ret;
		// The comparison uses bare addresses, so a receiver that differs from the user only in its
		// resource still counts as the user's own account; an empty receiver takes the else
		// branch.
		if(connection != null
				&& !TextUtils.isEmpty(cacheFile.getReceiver())
				&& StringUtils.parseBareAddress(cacheFile.getReceiver()).equals(StringUtils.parseBareAddress(connection.getUser())))
		{
			//发给自己的账号：不带文件摘要，单次请求
			file_req.setDigest("");
			req_ret = ChatHelper.sendIqSyncWithTimeout(connection, file_req, IQ.Type.GET, 30000L);
		}else
		{
			//其他接收者：带文件摘要，失败重试
			file_req.setDigest(cacheFile.getDigest());
			// Blocks this worker thread until the helper returns; a null result is treated as a
			// timeout below.
			req_ret = ChatHelper.sendIqWithRetry(connection, file_req, IQ.Type.GET, 3, 15000);
		}

		// Logged after sending, so the logged XML shows whichever digest was chosen above.
		JeLog.v(TAG, file_req.toXML());

		if (req_ret != null && req_ret.getType() != IQ.Type.ERROR) {
			OfflineFileIQ res_ret = (OfflineFileIQ) req_ret;
			JeLog.v(TAG, "isNeedUpload: " + res_ret.isEnabled());
			if (!res_ret.isEnabled()) {
				// server need not upload
				cacheFile.setStatus(7);
				cacheFile.setFileId(res_ret.getSenderJid());
				cacheFile.setFileAddr(res_ret.getOriginalUrl());
				if (callback != null)
					callback.onNotNeedUpload(cacheFile);
			} else {
				JeLog.v(TAG, "orig addr: " + res_ret.getOriginalUrl());
				String uplaodAddr = res_ret.getOriginalUrl();
				if (uplaodAddr != null) {
					// The rewritten URL is what doUpload later opens.
					uplaodAddr = JeApplication.serverAddr.replaceUrlDomain(uplaodAddr);
					JeLog.v(TAG, "actual addr: " + uplaodAddr);
					cacheFile.setFileAddr(uplaodAddr);
					cacheFile.setFileId(res_ret.getSenderJid());
					cacheFile.setStatus(2);
					if (callback != null)
						callback.onUpdate(cacheFile);
				} else {
					// error
					JeLog.d(TAG, "ApplyUploadAddr, url is null");
					cacheFile.setStatus(3);
					if (callback != null)
						callback.onError(cacheFile);
				}
			}

		} else {
			// timeout
			JeLog.d(TAG, "ApplyUploadAddr iq response timeout");
			cacheFile.setStatus(3);
			if (callback != null)
				callback.onError(cacheFile);
		}
	}
	
	/**
	 * Sends the file body by HTTP PUT to the stored address, resuming at getTransferSize() when
	 * that is positive. A cancelled loop ends with status 8 and onTerminate. A full read with a
	 * 2xx response ends with status 7 and onComplete. Every other path ends with status 9 and
	 * onError. The connection is disconnected in finally on every path.
	 */
	void doUpload(CacheFile uploadTask, TransferCallback monitor) {
    	URL url;
    	int numRead;
    	byte[] buf = new byte[131072];

    	HttpURLConnection httpcon = null;
    	OutputStream bos = null;
    	long transferSize = 0;
    	
		InputStream fis = null;
		RandomAccessFile rfis = null;
		
		
		try {
			uploadTask.setStatus(4);
			if (monitor != null)
				monitor.onConnecting(uploadTask);

			url = new URL(uploadTask.getFileAddr());
			httpcon = (HttpURLConnection) url.openConnection();

			httpcon.setRequestProperty("Content-Type", "");
			httpcon.setRequestMethod("PUT");
			httpcon.setDoOutput(true);
			httpcon.setReadTimeout(15000);
			httpcon.setConnectTimeout(15000);

			uploadTask.setStatus(5);
			long totalFileSize = uploadTask.getFileSize();

			if (Build.VERSION.SDK != null
					&& Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				httpcon.setRequestProperty("Connection", "close");
			}
			
			// The length header carries the bytes still to send: the whole file, or the rest when resuming.
			long bodyLength = totalFileSize - Math.max(0, uploadTask.getTransferSize());
			httpcon.setRequestProperty("Content-Length",
					String.valueOf(bodyLength));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// The long overload is used from API 19; older levels take the int overload.
				httpcon.setFixedLengthStreamingMode(bodyLength);
			} else {
				httpcon.setFixedLengthStreamingMode((int)bodyLength);
			}

			//断点续传：从已传输的位置继续
			transferSize = uploadTask.getTransferSize();
			Log.d(TAG, "uploadTask tranSize " + transferSize);
			if(transferSize > 0){
				// Example: 400,000 bytes already sent gives the header bytes=400000-.
				httpcon.setRequestProperty("Range", "bytes=" + transferSize + "-");
			}else{
				transferSize = 0;
			}

			double percentage = 0;
			long startTime = System.currentTimeMillis();
			bos = httpcon.getOutputStream();
			
			// Opened on both paths, but when resuming it is only closed; reading goes through
			// rfis, which is seeked to the offset.
			fis = new FileInputStream(uploadTask.getFilePath());
			if(transferSize > 0){
				rfis = new RandomAccessFile(uploadTask.getFilePath(), "r");
				rfis.seek(transferSize);
				
				long lastTime = startTime;
				long lastSize = transferSize;
				while ((numRead = rfis.read(buf)) != -1) {
					// Cancellation is checked before each write, so the chunk just read is not
					// sent.
					if (uploadTask.isTerminated()) {
						break;
					}
					bos.write(buf, 0, numRead);
					transferSize += numRead;
		
					//每传输5%才通知UI更新一次
					percentage = uploadTask.calculateProgress(transferSize);
					// Example: with progress last stored at 0.30, reaching 0.36 reports and 0.34
					// does not; reaching exactly 1 always reports.
					if (percentage - uploadTask.getProgress() > 0.05 
							|| percentage == 1) {
						uploadTask.setProgress(percentage);
						// The byte count is stored only at these reports, so a resume starts from
						// the last reported offset.
						uploadTask.setTransferSize(transferSize);
						long endTime = System.currentTimeMillis();
						uploadTask
								.setEscapeTime(endTime - startTime);
						// Bytes sent since the previous report / 1000 over seconds since that
						// report; skipped when no time has passed.
						if (endTime > lastTime) {
							uploadTask
									.setSpeed((double) (transferSize - lastSize)
											/ 1000.0
											/ (((double) (endTime - lastTime))
													/ 1000.0));
							// lastSize moves only when a speed is set. Example: if two reports
							// fall at the same millisecond, the second sets no speed; a report 250
							// ms later with 262,144 bytes since lastSize gives 262.144 / 0.25 =
							// 1048.576.
							lastSize = transferSize;
						}
						lastTime = endTime;
		
						uploadTask.setStatus(6);
						if (monitor != null)
							monitor.onWrite(uploadTask);
					}
				}
			}else{
				long lastTime = startTime;
				long lastSize = transferSize;
				// A fresh upload runs the same loop from the start of the file; changes to one
				// branch must be made in the other as well.
				while ((numRead = fis.read(buf)) != -1) {
					if (uploadTask.isTerminated()) {
						break;
					}
					bos.write(buf, 0, numRead);
					transferSize += numRead;
		
					//每传输5%才通知UI更新一次
					percentage = uploadTask.calculateProgress(transferSize);
					if (percentage - uploadTask.getProgress() > 0.05 
							|| percentage == 1) {
						uploadTask.setProgress(percentage);
						uploadTask.setTransferSize(transferSize);
						long endTime = System.currentTimeMillis();
						uploadTask
								.setEscapeTime(endTime - startTime);
						if (endTime > lastTime) {
							uploadTask
									.setSpeed((double) (transferSize - lastSize)
											/ 1000.0
											/ (((double) (endTime - lastTime))
													/ 1000.0));
							lastSize = transferSize;
						}
						lastTime = endTime;
		
						uploadTask.setStatus(6);
						if (monitor != null)
							monitor.onWrite(uploadTask);
					}
				}
			}
			
			// A cancelled upload returns here without reading the response; terminated is set only
			// when a monitor exists.
			if (uploadTask.isTerminated()) {
				uploadTask.setStatus(8);
				if (monitor != null){
					monitor.onTerminate(uploadTask);
					terminated = true;
				}
				if (fis != null) {
					fis.close();
					fis = null;
				}
				if (rfis != null) {
					rfis.close();
					rfis = null;
				}
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException closeException) {
						// the request body is incomplete after termination
					}
				}
				return;
			}
			
			// get status code
			try {
				// A non-2xx code or a failed read marks the transfer as not complete.
				int responseCode = httpcon.getResponseCode();
				JeLog.i(TAG, "http response code: " + responseCode);
				// Example: 200 or 201 keeps numRead at -1, while 302 or 500 sets it to 0.
				if (responseCode < 200 || responseCode >= 300) {
					numRead = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				numRead = 0;
			}
			
			if (fis != null) {
				fis.close();
				fis = null;
			}
			if (bos != null) {
				bos.close();
				bos = null;
			}
			if (rfis != null) {
				rfis.close();
				rfis = null;
			}
			// numRead is -1 only when the loop ran to end of file and the server accepted the upload.
			if (numRead == -1) { // complete
				Log.d(TAG, "Transfer complete");
				uploadTask.setStatus(7);
				if (monitor != null)
					monitor.onComplete(uploadTask);
			} else {
				uploadTask.setStatus(9);
				if (monitor != null){
					JeLog.d(TAG, "upLoad onError, numRead is not -1, transfer not complete");
					monitor.onError(uploadTask);
				}
			}
			
	      } catch (MalformedURLException e) {
	    	// A malformed address fails before any stream is opened, so nothing is closed here.
	    	JeLog.stackTrace(TAG, e);
	    	uploadTask.setStatus(9);
			if (monitor != null && !terminated){
				JeLog.d(TAG, "upLoad onError, MalformedURLException");
				monitor.onError(uploadTask);
			}
	    } catch (SocketTimeoutException e) {
	    	JeLog.e(TAG, " monitor is null " + (monitor == null) + " mTerminateFlag " + terminated);
	    	JeLog.stackTrace(TAG, e);
	    	
	    	// The streams are closed here because the finally block only disconnects the
	    	// connection.
	    	try {    			
    			if (fis != null) {
    				fis.close();
    			}
    			if (bos != null) {
    				bos.close();
    			}
    			if(rfis != null){
    				rfis.close();
    			}
    		} catch (IOException e1) {
    		  JeLog.d(TAG, "upLoad onError, stream close IOException");
    		}
    		uploadTask.setStatus(9);
	    	if (monitor != null && !terminated){
	    		JeLog.d(TAG, "upLoad onError, SocketTimeoutException");
	    		monitor.onError(uploadTask);
	    	}
		} catch (IOException e) {
			e.printStackTrace();

			try {    			
    			if (fis != null) {
    				fis.close();
    			}
    			if (bos != null) {
    				bos.close();
    			}
    			if(rfis != null){
    				rfis.close();
    			}
    		} catch (IOException e1) {
    		  // ignore close failure
    		}
    		uploadTask.setStatus(9);
	    	if (monitor != null && !terminated){
	    		JeLog.d(TAG, "upLoad onError, IOException");
	    		monitor.onError(uploadTask);
	    	}
		} finally {
			// Runs on every exit, including the early return after cancellation.
			if (httpcon != null) {
				httpcon.disconnect();
			}
		}
    }


}
