/*
 * Uploads a local file to a chat-room file service in two phases on the manager's executor. start
 * waits briefly, then calls applyUploadAddress when no bytes have yet been sent. That method sends
 * a GET IQ with the room, name, size and digest, and records the returned address and id on the
 * CacheFile, or marks it done or failed. When bytes were already sent or an address was stored
 * (status 2), doUpload streams the file or its remainder by HTTP PUT and reports progress through
 * the callback. The CacheFile carries all state between the phases.
 */
package com.renlelia.qixin.servercachetransfer;

import android.os.Build;
import android.util.Log;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.protocol.ChatRoomFileIQ;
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

public class ConferenceUploadTask extends TransferHandler {
	
	static final String TAG = ConferenceUploadTask.class.getSimpleName();
	
	/**
	 * Supplies the executor that start submits work to; it must be set through setCacheManager
	 * before start is called.
	 */
	private CacheTransferManager manager ;
	/**
	 * Used to send the address IQ and to fill its from and to addresses; it must be set before
	 * start.
	 */
	private XMPPConnection connection;
	/**
	 * Set only after onTerminate has been delivered, so the catch blocks skip a second onError;
	 * nothing here clears it, so it stays set for later uploads run by this instance.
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
		// Both phases run on a worker thread, so start returns at once and the runnable reads
		// whatever applyUploadAddress stored on cacheFile.
		manager.getExecutor().submit(new Runnable(){

			@Override
			public void run() {
				try {
					// Waits 100 ms before any work; an interrupt is only printed and the upload
					// continues.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// A positive transfer size means an earlier attempt already sent bytes, so the
				// stored address is reused and no new one is requested.
				if (cacheFile.getTransferSize() <= 0) {
					applyUploadAddress(cacheFile, callback);
				}
				
				JeLog.d(TAG, "after applying upload address, status: " + cacheFile.getStatus());
				
				// Statuses 3 and 7 from applyUploadAddress end the task here without an upload.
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
		ChatRoomFileIQ file_req = new ChatRoomFileIQ();
		file_req.setType(IQ.Type.GET);
		file_req.setRoomJid(cacheFile.getReceiver());
		// Ampersands in the name are escaped before the name goes into the IQ's XML.
		file_req.setFileName(ChatHelper.escapeXmlAmpersand(cacheFile.getFileName()));
		file_req.setFileSize(cacheFile.getFileSize());
		file_req.setFrom(connection.getUser());
		file_req.setTo("jeconference." + connection.getServiceName());
		file_req.setDigest(cacheFile.getDigest());
		
		JeLog.v(TAG, file_req.toXML());

		cacheFile.setStatus(1);
		
		if(callback != null)
			callback.onUpdate(cacheFile);
		
		// Blocks this worker thread until the send helper returns; a null or ERROR result takes
		// the timeout branch below.
		final IQ req_ret = ChatHelper.sendIqWithRetry(connection, file_req, IQ.Type.GET, 3, 10000);
		if (req_ret != null && req_ret.getType() != IQ.Type.ERROR) {
			ChatRoomFileIQ res_ret = (ChatRoomFileIQ) req_ret;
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
					// The returned URL is passed through replaceUrlDomain, and this rewritten form
					// is the address doUpload later opens.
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
	 * Sends the file body by HTTP PUT to the stored address, starting at getTransferSize() when
	 * that is positive. A cancelled loop ends with status 8 and onTerminate. A loop that reaches
	 * end of file ends with status 7 and onComplete. Every other path ends with status 9 and
	 * onError. The connection is disconnected in finally on every path.
	 */
	void doUpload(CacheFile uploadTask, TransferCallback monitor) {
    	URL url;
    	int numRead;
    	// A 128 KiB read buffer, which is also the most that one loop pass writes.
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
				// Asks the server to close the connection after the response on API levels above
				// HONEYCOMB_MR2.
				httpcon.setRequestProperty("Connection", "close");
			}
			
			// Example: a 1,000,000-byte file with 400,000 already sent declares 600,000; a
			// negative stored size counts as 0, so the whole file is declared.
			long streamLength = totalFileSize - Math.max(0L, uploadTask.getTransferSize());
			httpcon.setRequestProperty("Content-Length",
					String.valueOf(streamLength));
			// The declared length is the number of bytes still to send.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// The long overload is used from API 19; older levels take the int overload.
				httpcon.setFixedLengthStreamingMode(streamLength);
			} else {
				httpcon.setFixedLengthStreamingMode((int)streamLength);
			}

			//断点续传：从已传输的位置继续
			transferSize = uploadTask.getTransferSize();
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
					// does not; reaching exactly 1 always reports, so the final state is stored.
					if (percentage - uploadTask.getProgress() > 0.05 
							|| percentage == 1) {
						uploadTask.setProgress(percentage);
						// The byte count is stored only at these reports, so a later resume starts
						// from the last reported offset and not from the last byte written.
						uploadTask.setTransferSize(transferSize);
						long endTime = System.currentTimeMillis();
						uploadTask
								.setEscapeTime(endTime - startTime);
						// Bytes sent since the previous report: 131072 bytes in 250 ms gives 131.072 / 0.25 = 524.288.
						uploadTask
								.setSpeed((double) (transferSize - lastSize)
										/ 1000.0
										/ (((double) (endTime - lastTime))
												/ 1000.0));
						// Moving both marks makes the next speed cover only the interval since
						// this report.
						lastSize = transferSize;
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
						uploadTask
								.setSpeed((double) (transferSize - lastSize)
										/ 1000.0
										/ (((double) (endTime - lastTime))
												/ 1000.0));
						lastSize = transferSize;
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
				// An error status from the server marks the upload as not complete.
				int responseCode = httpcon.getResponseCode();
				JeLog.i(TAG, "http response code: " + responseCode);
				// A code of 400 or above changes numRead from -1 to 0, so the result below is
				// reported as an error; if the code cannot be read, it is only printed.
				if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
					numRead = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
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
			// numRead still holds -1 only when the read loop reached end of file and the response
			// check left it unchanged.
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
	    	JeLog.e(TAG, "monitor is null " + (monitor == null) + " mTerminateFlag " + terminated);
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
