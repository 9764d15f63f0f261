/*
 * Updates an upgrade-download notification from messages keyed by msg.what: 0 stores the
 * notification, 1 records the total size, 2 redraws progress, 3 launches the installer for the
 * finished file, and 4 swaps in a failure view. Code 0 must arrive before 2 and 4, because both
 * use the stored notification. Every post uses notification id 18, so each update replaces the
 * same entry and code 3 removes it.
 */
package com.renlelia.qixin.upgrade;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.renlelia.xyjt.R;

import java.io.File;
import java.text.DecimalFormat;

public class DownloadProgressHandler extends Handler {

	private NotificationManager notificationManager;
	private Context context;
	private Notification notification;

	private int totalBytes;
	private int downloadedBytes;
	private int percent = 0;

	public DownloadProgressHandler(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void handleMessage(Message msg) {
		DecimalFormat df = new DecimalFormat("0.00");

		switch (msg.what) {
			case 0:
				notification = (Notification) msg.obj;
				notification.contentView.setProgressBar(R.id.progressbar_load,
				100, percent, false);
				break;

			case 1:
				totalBytes = msg.arg1;
				break;

			case 2:
				downloadedBytes = msg.arg1;
				totalBytes = msg.arg2;
				// Long multiplication keeps the product in range: 5,000,000 of 20,000,000 bytes
				// gives 500,000,000 / 20,000,000 = 25, while 30,000,000 × 100 in int would
				// overflow.
				percent = (int) (downloadedBytes * 100L / totalBytes);

				String version = msg.getData().getString("version");
				notification.contentView.setTextViewText(R.id.upgrade_version, context.getResources().getString(R.string.app_name)+" "+version);
				notification.contentView.setProgressBar(R.id.progressbar_load, 100, percent, false);
				notification.contentView.setTextViewText(R.id.txtview_title, percent + "%");
				// Sizes are shown in decimal megabytes to two places, so 5,000,000 bytes appears
				// as 5.00MB.
				notification.contentView.setTextViewText(R.id.textview_downloaded, df.format(downloadedBytes / 1000000.0) + "MB");
				notification.contentView.setTextViewText(R.id.textview_total, "/" + df.format(totalBytes / 1000000.0) + "MB");
				notificationManager.notify(18, notification);
				break;
			case 3:
                                File file = (File)msg.obj;
				installApk(file);
				notificationManager.cancel(18);
				break;
			case 4:
				// The context must be an Activity for this cast, and the failure layout replaces
				// the whole progress view.
				RemoteViews contentView = new RemoteViews(((Activity) context).getApplication().getPackageName(),
				R.layout.upgrade_download_failed);
				String failedReason = (String) msg.obj;
				contentView.setTextViewText(R.id.show_failedReason, failedReason);
				notification.contentView = contentView;
				notificationManager.notify(18, notification);
				break;
			default:
				break;
		}
		return;
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent();
		// NEW_TASK lets the start work from any Context, and ACTION_VIEW with the APK MIME type
		// opens the system package installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
