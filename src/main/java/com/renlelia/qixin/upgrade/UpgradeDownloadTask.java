/*
 * Downloads an upgrade APK in the background and reports to a Handler through numbered messages
 * whose codes match DownloadProgressHandler. onPreExecute runs on the UI thread, builds the
 * custom-layout notification and resolves the target file. doInBackground then calls downloadFile,
 * which posts the notification (0), the total size (1), progress at each new whole percent (2),
 * and finally either the file (3) or a failure text (4). The context must be an Activity because
 * of the casts.
 */
package com.renlelia.qixin.upgrade;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.utils.VersionUtils;
import com.renlelia.xyjt.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class UpgradeDownloadTask extends AsyncTask<Void, Void, Void> {
	private String logTag = "DownloadTask";
	
    private Context context;
    private Notification notification;
    
    private int totalBytes;
    private int downloadedBytes;
    private Handler handler;
    private File apkFile = null;
    
    private String url;
	private String version;
    
    public UpgradeDownloadTask(Context context, Handler handler, String uri, String version) {
        this.context = context;
        this.handler = handler;
        this.url = uri;
        this.version = version;
    }

    @Override
	protected void onPreExecute() {
        // Casting to Activity throws ClassCastException for any other kind of Context.
        RemoteViews contentView = new RemoteViews(((Activity) context).getApplication().getPackageName(),
        		R.layout.upgrade_dl);
		contentView.setImageViewResource(R.id.icon, R.drawable.bar_message_icon); 
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		notification = new NotificationCompat.Builder(context.getApplicationContext()).setContent(contentView)
				.setTicker(context.getResources().getString(R.string.updating))
				.setContentIntent(contentIntent)
				.setWhen(System.currentTimeMillis()).build();
		notification.icon = getNotificationIcon();

		// Resolved here on the UI thread before doInBackground reads it; the result is null when
		// external storage is not mounted.
		apkFile = getApkFile();
	}

	@Override
    protected Void doInBackground(Void... params) {
		downloadFile(url, apkFile);
		return null;
	}

	public void downloadFile(String fileUrl, File targetFile) {
		// Sent first so the Handler holds the notification before any progress or failure message
		// arrives.
		sendNotification(0, notification);
        if (!TextUtils.isEmpty(fileUrl)) {
            // Only a non-empty URL has its domain rewritten.
            fileUrl = JeApplication.serverAddr.replaceUrlDomain(fileUrl);
        }

        JeLog.d(logTag, "downloadFile, url " + fileUrl);
		InputStream is = null;
		FileOutputStream os = null;
		long progressStep = 0;
		try {
			URL url = new URL(fileUrl);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(15 * 1000);
			// This second call overrides the first, so the connect timeout is 15 s, the same as
			// the read timeout.
			conn.setConnectTimeout(15 * 1000);
			conn.connect();

			// get the input stream from http
			is = conn.getInputStream();
			// get the content length
			totalBytes = conn.getContentLength();

			// create the file
			os = new FileOutputStream(targetFile);

			// A 128 KiB buffer is used for each read.
			byte[] buf = new byte[128 * 1024];

			downloadedBytes = 0;
			sendStepMessage(1, totalBytes);
			int progress = 0;
			while (true) {
				int current = is.read(buf);
				if (current == -1) {
					break;
				}

				os.write(buf, 0, current);

				downloadedBytes += current;
				// Example: with 20,000,000 bytes in total, reaching 200,000 bytes gives 20,000,000
				// / 20,000,000 = 1, which is above step 0, so one message goes out; later reads
				// stay silent until 2%. This keeps progress messages to about one per whole
				// percent.
				progress = (int) (downloadedBytes * 100L / totalBytes);
				if (progress > progressStep) {
					sendProgress(2, downloadedBytes, totalBytes, version);
					progressStep = progress;
				}
			}
			// Posts the field apkFile, which doInBackground passed in as targetFile; the finally
			// block still closes both streams on this return.
			sendFileMessage(3, apkFile);
			// finished: skip the failure message below
			return;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, so both streams are closed whatever the outcome.
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
        // Reached only after one of the catches, since a successful download returns early.
        sendStringMessage(4, context.getResources().getString(R.string.download_fail));
	}
	
	/**
	 * Example: version 2.3.1 gives xyjt/upgrade/GZB_Android_2.3.1.apk under the external storage
	 * root, and the directory is created if it is absent.
	 */
	public File getApkFile() {
		File apkFile = null;
		if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File SDCardRoot = Environment.getExternalStorageDirectory();
            File upgradeDir = new File(SDCardRoot, "xyjt/upgrade");
            if (!upgradeDir.exists()) {
                upgradeDir.mkdirs();
            }

            apkFile = new File(upgradeDir, "GZB_Android_" + version
                    + ".apk");
        }
		return apkFile;
	}
    
    private void sendNotification(int what, Notification notification) {
        // obtainMessage takes a pooled Message already targeted at this handler; messages are
        // handled in the order sent, on the handler's thread.
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = notification;
        handler.sendMessage(msg);
    }
	
	private void sendStepMessage(int what, int totalBytes) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.arg1 = totalBytes;
		handler.sendMessage(msg);
	}

	private void sendProgress(int what, int downloadedBytes, int totalBytes, String version) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.arg1 = downloadedBytes;
		msg.arg2 = totalBytes;

        Bundle data = new Bundle();
        // The handler reads this key back to show the version beside the app name.
        data.putString("version", version);
        msg.setData(data);

		handler.sendMessage(msg);
	}

    private void sendFileMessage(int what, File file) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = file;
        handler.sendMessage(msg);
    }
    
    private void sendStringMessage(int what, String text) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = text;
        handler.sendMessage(msg);
    }
    
	private static int getNotificationIcon() {
		// Lollipop and later get a separate icon resource.
		return VersionUtils.isLollipopOrLater() ? com.renlelia.xyjt.R.drawable.bar_message_icon_l
				: com.renlelia.xyjt.R.drawable.bar_message_icon;
	}
}
