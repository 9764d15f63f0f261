/*
 * Uploads a local cache file in two steps. An XMPP IQ request either reports that the server
 * already has the file or returns an address, and an HTTP PUT then streams the file to that
 * address. execute runs both steps on the calling thread, and the status left by
 * applyUploadAddress (7 for already stored, 2 for an address received) decides whether uploadFile
 * runs. Both steps report through TransferCallback and write numeric status values to the
 * CacheFile. setConnection has to be called before execute, because the address request reads the
 * connection's user and service name.
 */
package com.renlelia.qixin.servercachetransfer;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.filemanage.FileOpener;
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

public class UploadTask extends TransferHandler {
	private static final String TAG = UploadTask.class.getSimpleName();

	/**
	 * True only after onTerminate was sent to a callback during the current uploadFile call. It is
	 * reset at the start of each call.
	 */
	private boolean terminated = false;
	private boolean uploadSucceeded = false;
	private CacheTransferManager executor;
	/**
	 * Dereferenced in applyUploadAddress without a null check, so it must be set before execute.
	 */
	private XMPPConnection xmppConnection;

	public UploadTask() {
		super();
	}

	@Override
	public void setCacheManager(CacheTransferManager executor) {
		this.executor = executor;
	}

	@Override
	public void setConnection(XMPPConnection xmppConnection) {
		this.xmppConnection = xmppConnection;
	}

	/**
	 * Does nothing, so uploads run only through execute.
	 */
	@Override
	public void start(final CacheFile cacheFile, final TransferCallback callback) {

	}

	@Override
	public boolean execute(CacheFile cacheFile, TransferCallback callback) {
		boolean uploadResult;
		applyUploadAddress(cacheFile, callback);
		JeLog.d(TAG, "after applying upload address, status: " + cacheFile.getStatus());
		if (cacheFile.getStatus() == 7) {
			// the server already has this file
			uploadResult = true;
		} else {
			uploadSucceeded = false;
			if (cacheFile.getStatus() == 2) {
				uploadSucceeded = uploadFile(cacheFile, callback);
			}
			uploadResult = uploadSucceeded;
		}

		return uploadResult;
	}

	/**
	 * The request goes to the "jeVFS." subdomain of the connection's service, with ampersands
	 * escaped in the file name. The MIME type is always "image/" followed by the name's extension,
	 * whatever the file holds.
	 */
	public void applyUploadAddress(CacheFile cacheFile, TransferCallback callback) {
		UploadFileIQ iq = new UploadFileIQ();
		iq.setType(IQ.Type.GET);
		iq.setFileName(ChatHelper.escapeXmlAmpersand(cacheFile.getFileName()));
		iq.setSize(cacheFile.getFileSize());
		iq.setFrom(xmppConnection.getUser());
		iq.setTo("jeVFS." + xmppConnection.getServiceName());
		iq.setMimeType("image/" + FileOpener.getFileExtension(iq.getFileName()));
		iq.setUploadType(cacheFile.getCacheType());

		JeLog.v(TAG, iq.toXML());
		cacheFile.setStatus(1);
		if (callback != null) {
			callback.onUpdate(cacheFile);
		}
		IQ packet = ChatHelper.sendIqWithRetry(xmppConnection, iq, IQ.Type.GET, 3,
			10000);
		// A null reply and an ERROR reply are both treated as failure in the else branch below.
		if (packet != null && packet.getType() != IQ.Type.ERROR) {
			UploadFileIQ reponseIQ = (UploadFileIQ) packet;
			JeLog.v(TAG, "isNeedUpload: " + reponseIQ.isForced());
			// When upload is not forced, the reply's checksum value is stored as both the file
			// address and the source URL, and the status becomes 7.
			if (!reponseIQ.isForced()) {
				cacheFile.setStatus(7);
				cacheFile.setFileId(reponseIQ.getFileId());
				cacheFile.setFileAddr(reponseIQ.getChecksum());
				cacheFile.setSrcUrl(reponseIQ.getChecksum());
				if (callback != null) {
					callback.onNotNeedUpload(cacheFile);
				}
			} else {
				JeLog.v(TAG, "orig addr: " + reponseIQ.getChecksum() + " file id " + reponseIQ.getFileId());
				String xmlAmpersandUrl = reponseIQ.getChecksum();
				if (xmlAmpersandUrl != null) {
					// The server-provided address has its domain rewritten the same way as
					// download addresses.
					xmlAmpersandUrl = JeApplication.serverAddr.replaceUrlDomain(xmlAmpersandUrl);
					JeLog.v(TAG, "actual addr: " + xmlAmpersandUrl);
					cacheFile.setFileAddr(xmlAmpersandUrl);
					cacheFile.setFileId(reponseIQ.getFileId());
					cacheFile.setStatus(2);
					if (callback != null) {
						callback.onUpdate(cacheFile);
					}
				} else {
					JeLog.d(TAG, "ApplyUploadAddr, url is null");
					// Status 3 here marks a failed address request, and execute turns it into a
					// false result.
					cacheFile.setStatus(3);
					if (callback != null) {
						callback.onError(cacheFile);
					}
				}
			}
		} else {
			JeLog.d(TAG, "ApplyUploadAddr iq response timeout");
			cacheFile.setStatus(3);
			if (callback != null) {
				callback.onError(cacheFile);
			}
		}
	}

	/**
	 * Status moves from 4 while connecting, to 5 once the file is open, and to 6 on each progress
	 * report. It ends at 7 on completion, 8 on termination and 9 on failure. The method returns
	 * true only in the completion case.
	 */
	public boolean uploadFile(CacheFile cacheFile, TransferCallback callback) {
		OutputStream os = null;
		InputStream is = null;
		terminated = false;
		try {
			cacheFile.setStatus(4);
			if (callback != null) {
				callback.onConnecting(cacheFile);
			}
			URL url = new URL(cacheFile.getFileAddr());
			int buffSize = 131072;
			byte[] buffer = new byte[buffSize];

			int numRead = 0;
			long timeStamp;
			long continueTime;
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setRequestProperty("Content-Type", "");
			urlConnection.setRequestMethod("PUT");
			urlConnection.setDoOutput(true);
			urlConnection.setReadTimeout(15000);
			urlConnection.setConnectTimeout(15000);
			is = new FileInputStream(cacheFile.getFilePath());
			cacheFile.setStatus(5);
			long totalSize = cacheFile.getFileSize();
			if ((android.os.Build.VERSION.SDK != null) && (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)) {
				urlConnection.setRequestProperty("Connection", "close");
			}
			urlConnection.setRequestProperty("Content-Length", String.valueOf(totalSize));
			// In fixed-length streaming mode the body is sent without buffering, so the number of
			// bytes written has to match the stored file size.
			urlConnection.setFixedLengthStreamingMode((int) totalSize);
			os = urlConnection.getOutputStream();
			long transferSize = 0;
			long reportedSize = 0;

			timeStamp = System.currentTimeMillis();
			continueTime = timeStamp;
			while ((numRead = is.read(buffer)) != -1) {
				if (cacheFile.isTerminated()) {
					break;
				}

				os.write(buffer, 0, numRead);
				transferSize += numRead;
				double process = cacheFile.calculateProgress(transferSize);
				if (process - cacheFile.getProgress() > 0.05
					|| process == 1) {
					cacheFile.setProgress(process);
					// The transferred size is recorded on the CacheFile only at report points, not
					// after every chunk.
					cacheFile.setTransferSize(transferSize);
					long current = System.currentTimeMillis();
					long interval = current - timeStamp;
					long elapse = current - continueTime;
					// When no time has passed, the speed is left unchanged and the baseline is
					// kept, so the next report covers the whole gap. For example, 262144 bytes
					// over 1000 ms gives 262.144.
					if (elapse > 0) {
						cacheFile.setSpeed((transferSize - reportedSize) / 1000.0 / (elapse / 1000.0));
						continueTime = current;
						reportedSize = transferSize;
					}
					cacheFile.setEscapeTime(interval);
					cacheFile.setStatus(6);
					if (callback != null) {
						callback.onWrite(cacheFile);
					}
				}
			}
			// The terminated flag is set only when a callback exists. It suppresses onError in the
			// catch blocks for the current call.
			if (cacheFile.isTerminated()) {
				cacheFile.setStatus(8);
				if (callback != null) {
					callback.onTerminate(cacheFile);
					terminated = true;
				}
				if (is != null) {
					is.close();
					is = null;
				}
				if (os != null) {
					try {
						os.close();
					} catch (IOException closeException) {
						// the request body is incomplete after termination
					}
					os = null;
				}
				return false;
			}

			os.flush();
			
			// The first call completes the request and reads the status, and later calls on the
			// same connection return that same code.
			JeLog.i(TAG, "http response code: " + urlConnection.getResponseCode());
			// Only a 200 reply is parsed. JSON and read errors are swallowed, and the outcome
			// below depends on whether the local file was read to the end and the reply was 200.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				try {
					InputStream in = urlConnection.getInputStream();
					ByteArrayOutputStream buff = new ByteArrayOutputStream();
					byte[] bytes = new byte[1024];
					int readed = 0;
					while ((readed = in.read(bytes)) != -1) {
						buff.write(bytes, 0, readed);
					}
					String jsonString = buff.toString();
					buff.close();
					in.close();
					JeLog.d(TAG, "jsonString " + (TextUtils.isEmpty(jsonString) ? "null" : jsonString));
					JSONObject json = new JSONObject(jsonString);
					// getString throws JSONException when a key is missing, so the id may be set
					// while the source URL and the onUpdate call are skipped.
					cacheFile.setFileId(json.getString("id"));
					String downloadUrl = json.getString("downloadURL");
					cacheFile.setSrcUrl(downloadUrl);
					if (callback != null) {
						callback.onUpdate(cacheFile);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				is.close();
				is = null;
			}
			if (os != null) {
				os.close();
				os = null;
			}
			// Success needs both the local file read to its end and a 200 reply. A 200 reply that
			// failed to parse still counts as success.
			if (numRead == -1 && urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "Transfer complete");
				cacheFile.setStatus(7);
				if (callback != null) {
					JeLog.d(TAG, "upLoad onComplete, result get key");
					callback.onComplete(cacheFile);
				}
				return true;
			} else {
				cacheFile.setStatus(9);
				if (callback != null) {
					JeLog.d(TAG, "upLoad onError, numRead is not -1, transfer not complete");
					callback.onError(cacheFile);
				}
			}
		} catch (MalformedURLException e) {
			// Only the URL constructor throws this, before any stream is opened, so there is
			// nothing to close.
			JeLog.stackTrace(TAG, e);
			cacheFile.setStatus(9);
			if (callback != null) {
				if (!terminated) {
					JeLog.d(TAG, "upLoad onError, MalformedURLException");
					callback.onError(cacheFile);
				}
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			String exception = Log.getStackTraceString(e);
			JeLog.e(TAG, " monitor is null " + (callback == null) + " mTerminateFlag: " + terminated);
			JeLog.stackTrace(TAG, e);
			// Closes whichever streams were opened before the timeout. A close failure is only
			// logged, and the status is still set to 9.
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException streamCloseException) {
				JeLog.d(TAG, "upLoad onError, stream close IOException");
			}

			cacheFile.setStatus(9);
			if (callback != null) {
				if (!terminated) {
					JeLog.d(TAG, "upLoad onError, SocketTimeoutException");
					callback.onError(cacheFile);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			String exception = Log.getStackTraceString(e);
			JeLog.d(TAG, "upLoad onError, IOException" + "\n" + exception);
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException streamCloseException) {
				// ignored, the upload is already failing
			}
			cacheFile.setStatus(9);
			if (callback != null) {
				if (!terminated) {
					JeLog.d(TAG, "upLoad onError, IOException");
					callback.onError(cacheFile);
				}
			}
		}
		return false;
	}
}
