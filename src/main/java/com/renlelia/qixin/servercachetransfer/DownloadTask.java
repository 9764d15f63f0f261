/*
 * Downloads a cache file over HTTP into its local path, either on the manager's executor through
 * start or on the caller's thread through execute. Both paths go through downloadWithRetry, which
 * calls doDownload repeatedly. doDownload resumes from bytes already on disk with a Range header
 * and reports progress to the callback in steps of roughly five percent. It writes numeric status
 * values into the CacheFile, and start reads the final status to choose which single completion
 * callback to fire. Termination is requested through the CacheFile and checked between reads.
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

import org.jivesoftware.smack.XMPPConnection;

public class DownloadTask extends CacheTransferBase {

	private static final String TAG = DownloadTask.class.getSimpleName();

	private CacheTransferManager executor;
	/**
	 * Holds the result of the last execute call only; start runs on another thread and does not
	 * update it.
	 */
	private boolean succeeded = false;
	@SuppressWarnings("unused")
	private XMPPConnection xmppConnection;
	private Context context;

	public DownloadTask(Context context, CacheTransferManager executor) {
		super();
		this.executor = executor;
		this.context = context;
	}

	/**
	 * Returns immediately. The branches are checked in order, so a terminated file reports
	 * onTerminate before any status test, and a status of 8 reports onNotFound rather than
	 * onError. With a null callback nothing is reported.
	 */
	public void start(final CacheFile cacheFile, final TransferCallback callback) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				boolean succeed = downloadWithRetry(cacheFile, callback, 3);
				if (callback != null && !succeed && cacheFile.isTerminated()) {
					callback.onTerminate(cacheFile);
				} else if (callback != null && !succeed && cacheFile.getStatus() == 8) {
					callback.onNotFound(cacheFile);
				} else if (callback != null && !succeed) {
					callback.onError(cacheFile);
				} else if (callback != null && succeed) {
					callback.onComplete(cacheFile);
				}
			}
		};
		// The boolean result stays inside the runnable, so callers only learn the outcome through
		// the callback.
		executor.getExecutor().submit(runnable);
	}

	/**
	 * Blocks the calling thread. The callback still receives the progress events fired inside
	 * doDownload, but none of the final events that start sends.
	 */
	public boolean execute(CacheFile cacheFile, TransferCallback callback) {
		succeeded = downloadWithRetry(cacheFile, callback, 3);
		return succeeded;
	}

	public void setConnection(XMPPConnection xmppConnection) {
		this.xmppConnection = xmppConnection;
	}

	public void setXmppConnection(XMPPConnection xmppConnection) {
		setConnection(xmppConnection);
	}

	/**
	 * Makes at most retryTargetCount attempts and stops early on success or when the status is 8.
	 * Any other failed status is retried. For example, with 3 attempts, failures with status 6, 6
	 * and then a success make three calls and return true. A count of zero or less returns false
	 * without trying.
	 */
	public boolean downloadWithRetry(CacheFile cacheFile, TransferCallback callback, int retryTargetCount) {
		int count = 0;
		boolean result = false;
		while (count < retryTargetCount) {
			count++;
			try {
				result = doDownload(cacheFile, callback);
				if (!result) {
					// status 8: file not found on the server, retrying is pointless
					if (cacheFile.getStatus() != 8) {
						continue;
					}
				}
				break;
			} catch (Exception e) {
				if (count < retryTargetCount) {
					result = doDownload(cacheFile, callback);
					if (!result) {
						if (cacheFile.getStatus() != 8) {
							continue;
						}
					}
					break;
				}
				break;
			}
		}
		return result;
	}

	/**
	 * Returns true only when the body has been read to the end, or when a 416 reply arrives for a
	 * file that already has bytes on disk. Status moves from 1 to 2, then to 3 while writing. It
	 * ends at 4 on completion, 5 on termination, 6 on failure, 8 on a 404 reply and 10 on a 401
	 * reply.
	 */
	private boolean doDownload(CacheFile cacheFile, TransferCallback callback) {
		FileOutputStream fileOutputStream = null;
		InputStream inputStream = null;
		RandomAccessFile seekFile = null;
		cacheFile.setStatus(1);
		if (callback != null) {
			callback.onConnecting(cacheFile);
		}

		String urlString = cacheFile.getFileAddr();
		if (!TextUtils.isEmpty(urlString)) {
			urlString = JeApplication.serverAddr.replaceUrlDomain(urlString);
		}
		String tokenParams = "token=" + PreferenceStore.getDownloadToken(context);
		String params = tokenParams;
		// For other download types only the token is sent.
		if (cacheFile.getDownType() == CacheFile.TYPE_DOWNLOAD) {
			params = "thumbnail=small&" + tokenParams;
		} else if (cacheFile.getDownType() == CacheFile.TYPE_SEND) {
			params = "thumbnail=middle&" + tokenParams;
		} else if (cacheFile.getDownType() == CacheFile.TYPE_RECEIVE) {
			params = "thumbnail=large&" + tokenParams;
		}
		if (urlString.contains("?")) {
			urlString = urlString + "&" + params;
		} else {
			urlString = urlString + "?" + params;
		}
		// The token is masked by replacing the exact token parameter text, so the log never shows
		// it.
		JeLog.d(TAG, "downloadTask, urlString " + urlString.replace(tokenParams, "token=***"));
		try {
			URL url = new URL(urlString);
			byte[] buffer = new byte[131072];
			int numRead = 0;
			long timeStamp = System.currentTimeMillis();
			long continueTime = System.currentTimeMillis();
			// This is a JVM system property, so it applies to every URL connection in the process,
			// not only this one.
			System.setProperty("http.keepAlive", "false");
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			long fileDownloadedLength = 0;
			if ((android.os.Build.VERSION.SDK != null) && (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)) {
				urlConnection.setRequestProperty("Connection", "close");
			}
			urlConnection.setRequestProperty("Content-Type", "");
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);
			// A read that stalls for 15 seconds ends in SocketTimeoutException, which sets status
			// 6 and so allows a retry.
			urlConnection.setReadTimeout(15000);
			urlConnection.setConnectTimeout(15000);
			File file = new File(cacheFile.getFilePath());
			if (file.exists()) {
				// resume a partial download from the bytes already on disk
				FileInputStream fileInputStream = new FileInputStream(file);
				// The bytes available from a fresh stream are used as the on-disk length. For
				// example, 40000 bytes on disk sends "bytes=40000-" to ask only for the rest.
				fileDownloadedLength = fileInputStream.available();
				fileInputStream.close();
				urlConnection.setRequestProperty("Range", "bytes=" + fileDownloadedLength + "-");
			} else {
				// For a resumed file the stored size is kept, so progress stays relative to the
				// whole file and not to the remaining range.
				cacheFile.setFileSize(urlConnection.getContentLength());
			}
			int responseCode = urlConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				cacheFile.setStatus(8);
				return false;
			} else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				cacheFile.setStatus(10);
				return false;
			} else if (responseCode == 416 && fileDownloadedLength > 0) {
				// the requested range starts at the end of the file, so it is already complete
				cacheFile.setStatus(4);
				return true;
			} else if ((responseCode >= HttpURLConnection.HTTP_BAD_REQUEST && responseCode < 700) || responseCode == -1) {
				cacheFile.setStatus(6);
				return false;
			}

			// A 200 reply means the server ignored the Range header. Resetting the offset sends
			// the code to the truncating FileOutputStream branch below.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// the server sent the whole body, so rewrite the file from the start
				fileDownloadedLength = 0;
			}
			cacheFile.setStatus(2);
			if (callback != null) {
				callback.onUpdate(cacheFile);
			}
			timeStamp = System.currentTimeMillis();
			continueTime = System.currentTimeMillis();
			inputStream = urlConnection.getInputStream();
			// A positive offset here means a resumed 206 reply, so each chunk is written at the
			// tracked offset after the existing bytes.
			if (fileDownloadedLength > 0) {
				seekFile = new RandomAccessFile(file, "rw");
				long lastReportLength = fileDownloadedLength;
				while ((numRead = inputStream.read(buffer)) != -1) {
					if (cacheFile.isTerminated()) {
						break;
					}
					seekFile.seek(fileDownloadedLength);
					seekFile.write(buffer, 0, numRead);
					fileDownloadedLength += numRead;
					double process = cacheFile.calculateProgress(fileDownloadedLength);
					// A report fires only when progress grows by more than 0.05 or reaches 1. For
					// example, with 0.10 stored, 0.14 is skipped and 0.16 is reported.
					if (process - cacheFile.getProgress() > 0.05
						|| process == 1) {
						cacheFile.setProgress(process);
						long current = System.currentTimeMillis();
						long interval = current - timeStamp;
						long elapse = current - continueTime;
						continueTime = current;
						// interval counts from the moment the body started, while elapse counts
						// only since the previous report.
						cacheFile.setEscapeTime(interval);
						// Speed uses the bytes written since the previous report over the time since
						// that report. For example, 131072 bytes over 500 ms gives 262.144. An elapse
						// of 0 ms yields Infinity, not an exception.
						cacheFile.setSpeed((fileDownloadedLength - lastReportLength) / 1000.0 / (elapse / 1000.0));
						lastReportLength = fileDownloadedLength;
						cacheFile.setStatus(3);
						if (callback != null) {
							callback.onWrite(cacheFile);
						}
					}
				}
			} else {
				// Opening without append truncates any existing file, as a 200 reply sends the
				// whole body.
				fileOutputStream = new FileOutputStream(cacheFile.getFilePath());
				long transferSize = 0;
				long lastReportLength = 0;
				while ((numRead = inputStream.read(buffer)) != -1) {
					if (cacheFile.isTerminated()) {
						break;
					}
					fileOutputStream.write(buffer, 0, numRead);
					transferSize += numRead;
					double process = cacheFile.calculateProgress(transferSize);
					if (process - cacheFile.getProgress() > 0.05
						|| process == 1) {
						cacheFile.setProgress(process);
						long current = System.currentTimeMillis();
						long interval = current - timeStamp;
						long elapse = current - continueTime;
						continueTime = current;
						cacheFile.setEscapeTime(interval);
						// Same speed formula as the resume branch, counting bytes from zero for
						// this response.
						cacheFile.setSpeed((transferSize - lastReportLength) / 1000.0 / (elapse / 1000.0));
						lastReportLength = transferSize;
						cacheFile.setStatus(3);
						if (callback != null) {
							callback.onWrite(cacheFile);
						}
					}
				}
			}
			if (fileOutputStream != null) {
				fileOutputStream.close();
				fileOutputStream = null;
			}

			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (seekFile != null) {
				seekFile.close();
				seekFile = null;
			}
			// Streams are closed before this check, so the partial file stays on disk and the next
			// run resumes from it.
			if (cacheFile.isTerminated()) {
				cacheFile.setStatus(5);
				return false;
			}
			// numRead is -1 only when the loop ended at the end of the stream rather than on a
			// break.
			if (numRead == -1) {
				cacheFile.setStatus(4);
				return true;
			}

			cacheFile.setStatus(6);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			String exception = Log.getStackTraceString(e);
			JeLog.d(TAG, "Message " + "DownloadTask Exception" + "\n" + exception);
			// Status 6 rather than 8, so downloadWithRetry tries again.
			cacheFile.setStatus(6);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			String exception = Log.getStackTraceString(e);
			JeLog.d(TAG, "Message " + "DownloadTask Exception" + exception + " monitor is null " + (callback == null) + "\n");
			// Closes whichever streams were opened before the timeout. A close failure is only
			// logged, and the status is still set.
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (seekFile != null) {
					seekFile.close();
				}
			} catch (IOException streamCloseException) {
				JeLog.d(TAG, "download" + " onError, " + "stream close IOException");
			}
			cacheFile.setStatus(6);
		} catch (IOException e) {
			e.printStackTrace();
			String exception = Log.getStackTraceString(e);
			JeLog.d(TAG, "Message " + "DownloadTask IOException" + exception);
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (seekFile != null) {
					seekFile.close();
				}
			} catch (IOException streamCloseException) {
				// ignored, the task is already failing
			}
			cacheFile.setStatus(6);
		}
		return false;
	}
}
