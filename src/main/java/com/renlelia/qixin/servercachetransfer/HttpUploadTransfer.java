/*
 * Uploads a cached file in two stages on the scheduler's executor: an XMPP IQ first asks the
 * server for an upload address, then the file body is streamed to that address with an HTTP PUT.
 * Progress is recorded as integer status codes and progress values on the CacheFile, and each
 * change is reported through TransferCallback events. start uses both the scheduler and the XMPP
 * connection, so setCacheManager and setConnection must be called before it. If the server replies
 * that no upload is needed, the file ends at status 7 and no PUT is sent.
 */
package com.renlelia.qixin.servercachetransfer;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.filemanage.FileOpener;
import com.renlelia.qixin.model.utils.log.LogWrapper;
import com.renlelia.qixin.protocol.UploadFileIQ;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.utils.ChatHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * http PUT Upload File transfer
 */
public class HttpUploadTransfer extends TransferHandler {


	static final String TAG = HttpUploadTransfer.class.getSimpleName();

	private XMPPConnection connection;

	/**
	 * Set only in start after a terminated upload, and read only by the timeout log in uploadFile.
	 */
	boolean terminateFlag = false;
	private CacheTransferManager scheduler;

	@Override
	public void setCacheManager(CacheTransferManager cacheManager) {
		scheduler = cacheManager;
	}


	@Override
	public void setConnection(XMPPConnection xmppConnection) {
		connection = xmppConnection;
	}

	/**
	 * Returns at once and does all the work on the scheduler's executor; the callback may be null,
	 * and every event is guarded for that.
	 */
	@Override
	public void start(final CacheFile cacheFile, final TransferCallback callback) {

		Runnable task = new Runnable() {

			@Override
			public void run() {

				try {
					// An interrupt during this short pause is only printed, and the task carries
					// on.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// The result is read from the file's status, not from a return value; only status
				// 2 (address granted) leads on to the PUT.
				applyUploadAddress(cacheFile, callback);

				JeLog.d(TAG, "after applying upload address, status: "
						+ cacheFile.getStatus());

				// 倘若，请求地址成功后，那么进行上传
				if (cacheFile.getStatus() == 2)
				{
					// 带重试的上传
					boolean uploadResult = uploadWithRetry(cacheFile, callback, 3);

					// Termination is checked before the plain error branch because a terminated
					// upload also returns false.
					if(callback != null && !uploadResult && cacheFile.isTerminated()){
						callback.onTerminate(cacheFile);
						terminateFlag = true;
					}
					else if(callback != null && !uploadResult){
						callback.onError(cacheFile);
					}else if(callback != null && uploadResult){
						callback.onComplete(cacheFile);
					}

				}
			}
		};

		scheduler.getExecutor().submit(task);

	}

	/**
	 * Tries the whole upload from byte zero up to retryCount times and stops at the first success.
	 * With 3, a first-pass success logs count 1. A false result without an exception moves on to
	 * the next pass. An exception triggers one extra attempt inside the same pass unless it is the
	 * last pass.
	 */
	public boolean uploadWithRetry(CacheFile cacheFile,
			TransferCallback callback, int retryCount) {

		boolean uploadResult = false;
		int count = 0;

		for (int i = 0; i < retryCount; i++) {

			count ++ ;

			try {

				uploadResult = uploadFile(cacheFile, callback);

				if (uploadResult) {
					JeLog.d(TAG, "WithRetry count succ " + count);
					break;
				}
			} catch (Exception e) {
				if (i < retryCount - 1) {
					uploadResult = uploadFile(cacheFile, callback);

					if (uploadResult) {
						JeLog.d(TAG, "WithRetry count succ " + count);
						break;
					}
				} else {
					uploadResult = false;
					JeLog.d(TAG, "WithRetry count fail " + count);
				}

			}
		}

		return uploadResult;

	}

	/**
	 * Leaves its outcome only in the status: 7 when the server already has the file, 2 with an
	 * address to PUT to, or 3 on a missing address or a failed reply.
	 */
	public void applyUploadAddress(CacheFile cacheFile, TransferCallback callback) {

		UploadFileIQ uploadIq = new UploadFileIQ();
		uploadIq.setType(IQ.Type.GET);
		uploadIq.setUploadType(cacheFile.getCacheType());
		uploadIq.setFileName(ChatHelper.escapeXmlAmpersand(cacheFile.getFileName()));
		uploadIq.setSize(cacheFile.getFileSize());

		uploadIq.setFrom(connection.getUser());
		// The request is addressed to the "jeVFS." subdomain of the connected service.
		uploadIq.setTo("jeVFS." + connection.getServiceName());
		uploadIq.setResumable(cacheFile.isHighQuality());
		uploadIq.setDigest(cacheFile.getDigest());

		// Cache type 3 gets an image MIME type built from the escaped file name's extension, 2
		// gets AMR audio and 4 a generic binary type. Other types are sent without a MIME type.
		if (3 == cacheFile.getCacheType()) {
			uploadIq.setDigest(cacheFile.getDigest());
			String imageType = FileOpener.getFileExtension(uploadIq.getFileName());
			uploadIq.setMimeType("image/" + imageType);
		} else if (2 == cacheFile.getCacheType()) {
			uploadIq.setMimeType("audio/amr");
		}else if(4 == cacheFile.getCacheType()) {
			uploadIq.setMimeType("application/octet-stream");
		}
		JeLog.v(TAG, uploadIq.toXML());

		// 设置状态为开始申请上传地址
		cacheFile.setStatus(1);
		// 通知上传开始
		if (callback != null) {
			callback.onUpdate(cacheFile);
		}

		IQ iq = ChatHelper.sendIqWithRetry(connection, uploadIq, IQ.Type.GET, 3,
				10000);

		// A null reply and an ERROR reply both take the failure branch below.
		if (null != iq && IQ.Type.ERROR != iq.getType()) {
			UploadFileIQ response = (UploadFileIQ) iq;
			// A reply whose forced flag is false means no bytes need sending; its checksum field
			// carries the address that is stored as both file address and source URL.
			boolean isNeedUpload = response.isForced();
			JeLog.v(TAG, "isNeedUpload: " + isNeedUpload);
			if (!isNeedUpload) {
				// set status - not need upload
				cacheFile.setStatus(7);
				cacheFile.setFileId(response.getFileId());
				cacheFile.setFileAddr(response.getChecksum());
				cacheFile.setSrcUrl(response.getChecksum());
				if (callback != null) {
					callback.onNotNeedUpload(cacheFile);
				}
			} else {
				// replace address
				JeLog.v(TAG, "orig addr: " + response.getChecksum()
						+ " file id " + response.getFileId());
				String url = response.getChecksum();
				if (null != url) {
					String actualUrl = JeApplication.serverAddr
							.replaceUrlDomain(url);
					JeLog.v(TAG, "actual addr: " + actualUrl);
					cacheFile.setFileAddr(actualUrl);
					cacheFile.setFileId(response.getFileId());
					// set status - not upload, waiting for upload task
					cacheFile.setStatus(2);
					if (callback != null) {
						callback.onUpdate(cacheFile);
					}
				} else {
					// on upload error
					JeLog.d(TAG, "ApplyUploadAddr, url is null");
					// set status - failed to request upload address
					cacheFile.setStatus(3);
					if (callback != null) {
						callback.onError(cacheFile);
					}
				}
			}
		} else {

			// on upload error
			JeLog.d(TAG, "ApplyUploadAddr iq response timeout");
			cacheFile.setStatus(3);
			if (callback != null) {
				callback.onError(cacheFile);
			}
		}

	}

	/**
	 * Returns true only when the file was read to its end and the server answered 200. Checked I/O
	 * errors are caught here and turned into status 9 and false. Statuses advance 4 (connecting),
	 * 5 (file opened), 6 (writing), then 7, 8 or 9.
	 */
	public boolean uploadFile(CacheFile cacheFile, TransferCallback callback) {

		InputStream inutStream = null;
		OutputStream outputStream = null;

		try {

			cacheFile.setStatus(4);

			if (callback != null) {
				callback.onConnecting(cacheFile);
			}
			URL url = new URL(cacheFile.getFileAddr());
			// A 128 KiB read buffer, i.e. 131072 bytes per write, the figure used in the speed
			// example below.
			byte[] buffer = new byte[1024 * 128];

			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestProperty("Content-Type", "");

			connection.setRequestMethod("PUT");
			connection.setDoOutput(true);
			// Timeouts of 15 seconds each; a timeout surfaces as the SocketTimeoutException
			// handled below.
			connection.setReadTimeout(15 * 1000);
			connection.setConnectTimeout(15 * 1000);

			inutStream = new FileInputStream(cacheFile.getFilePath());
			cacheFile.setStatus(5);

			int numRead = 0;
			long numWritten = 0;

			long fileSize = cacheFile.getFileSize();
			if (Build.VERSION.SDK != null
					&& Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				connection.setRequestProperty("Connection", "close");
			}

			connection.setRequestProperty("Content-Length",
					String.valueOf(fileSize));

			// Fixed-length mode streams without buffering the whole body, so the bytes written
			// must match the declared fileSize exactly.
			connection.setFixedLengthStreamingMode((int) fileSize);
			outputStream = connection.getOutputStream();

			long startEscapeTime =System.currentTimeMillis();
			long lastTimeStamp = startEscapeTime;
			long lastWritten = 0;

			// Stops at end of file or as soon as the file is marked terminated; on termination
			// numRead is left at the last count, not -1.
			while ((numRead = inutStream.read(buffer)) != -1
					&& !cacheFile.isTerminated()) {
				outputStream.write(buffer, 0, numRead);
				numWritten += numRead;
				double currentProgress = cacheFile
						.calculateProgress(numWritten);

				// Reports only when progress grows by more than 0.05 or reaches 1. For example,
				// from 0.30 a new value of 0.33 is skipped, while 0.36 is reported. A full 1 is
				// shown as 0.99, so 1 is set only after the server's reply.
				if ((currentProgress - cacheFile.getProgress()) > 0.05
						|| (currentProgress == 1)) {

					if (currentProgress == 1) {
						currentProgress = 0.99;
					}
					cacheFile.setProgress(currentProgress);
					cacheFile.setTransferSize(numWritten);

					long currentTimeStamp = System.currentTimeMillis();

					cacheFile.setEscapeTime(currentTimeStamp
							- startEscapeTime);

					// Speed covers the bytes since the previous report over the time since it.
					// For example, 131072 bytes in 500 ms gives 262.144.
					cacheFile
							.setSpeed(((numWritten - lastWritten) / 1000d)
									/ ((currentTimeStamp - lastTimeStamp) / 1000d));
					lastWritten = numWritten;

					cacheFile.setStatus(6);

					if (callback != null) {
						callback.onWrite(cacheFile);
					}

					// Updated after the callback, so time spent in onWrite counts toward the next
					// interval's speed.
					lastTimeStamp = currentTimeStamp;
				}
			}

			LogWrapper.debug(TAG,
					"after write all data to remote server:  numWritten = "
							+ numWritten + " ,numRead " + numRead
							+ " ,cache.isTerminated() = "
							+ cacheFile.isTerminated());
			// A terminated upload closes its streams and returns with status 8 without reading any
			// response.
			if (cacheFile.isTerminated()) {
				cacheFile.setStatus(8);
				if (inutStream != null) {
					inutStream.close();
					inutStream = null;
				}
				if (outputStream != null) {
					outputStream.close();
				}
				return false;
			}

			outputStream.flush();

			// getting results info
			LogWrapper.info(TAG,"http response code: "+connection.getResponseCode());
			// A 200 body is read whole into memory and parsed as JSON with "downloadURL" and "id".
			// Parse or read errors are only printed, so the success test below still passes,
			// leaving the file id and URLs as they were.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				try {
					InputStream iStream = connection.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int size = 0;
					while ((size = iStream.read(buf)) != -1) {
						bos.write(buf, 0, size);
					}
					String jsonString = bos.toString();
					bos.close();
					iStream.close();
					JeLog.d(TAG, "jsonString " + (TextUtils.isEmpty(jsonString) ? "null" : jsonString));
					JSONObject jsonResult = new JSONObject(jsonString);
					String fileUrl = jsonResult.getString("downloadURL");
					String id = jsonResult.getString("id");
					// 设置返回的id
					cacheFile.setFileId(id);
					// The same download URL serves as both the small and the source URL.
					cacheFile.setSmallUrl(fileUrl);
					// set result url
					cacheFile.setSrcUrl(fileUrl);
					cacheFile.setProgress(1);
					if (callback != null) {
						callback.onUpdate(cacheFile);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (inutStream != null) {
				inutStream.close();
				inutStream = null;
			}
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}

			// numRead is -1 only when the loop stopped at end of file, not on termination; only a
			// 200 reply means the server kept the file.
			if (numRead == -1 && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "Transfer complete");
				cacheFile.setStatus(7);
				JeLog.d(TAG, "upLoad onComplete, result get key");
				return true;
			} else {
				cacheFile.setStatus(9);
				JeLog.d(TAG, "upLoad onError, transfer not complete or reply not 200");
				return false;
			}
		} catch (MalformedURLException e) {
			JeLog.stackTrace(TAG, e);
			cacheFile.setStatus(9);
			JeLog.d(TAG, "upLoad onError, MalformedURLException");
			return false;
		} catch (SocketTimeoutException e) {
			JeLog.e(TAG, " monitor is null " + (callback == null)
					+ " mTerminateFlag " + terminateFlag + "\n");
			JeLog.stackTrace(TAG, e);
			// error
			try {
				if (inutStream != null)
					inutStream.close();
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e1) {
				JeLog.d(TAG, "upLoad onError, stream close IOException");
			}
			cacheFile.setStatus(9);
			JeLog.d(TAG, "upLoad onError, SocketTimeoutException");
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			// error
			try {
				if (inutStream != null)
					inutStream.close();
				if (outputStream != null)
					outputStream.close();

			} catch (IOException e1) {
				e1.printStackTrace();
			}
			cacheFile.setStatus(9);
			JeLog.d(TAG, "upLoad onError, IOException\n" + Log.getStackTraceString(e));
			return false;
		}
	}

	@Override
	public boolean execute(CacheFile cacheFile, TransferCallback monitor) {
		return false;
	}

}
