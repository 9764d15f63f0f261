/*
 * Downloads and applies the organisation package for the activity's tenement in the background,
 * reporting stages 2 to 4 through publishProgress. It finishes with a result code: 5 when the data
 * is current or synced, 6 for a download, parse or remote failure, 7 when no URL came back, and 0
 * when the XMPP connection is down. In mode 1 a progress dialog that ignores the back key tracks
 * the stages and a toast reports the outcome; a success also clears the fragment cache and starts
 * OrgVcardSyncTask. It shares exitDialog, syncTask and the managers with OrgContactActivity.
 */
package com.renlelia.qixin.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.providers.TenementDao;
import com.renlelia.qixin.service.Tenement;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;

import java.util.concurrent.Executors;

/** 更新corg，下载到本地 */
class OrgUpdateTask extends AsyncTask<Void, Integer, Integer> {
	/**
	 * Any value other than 1 runs silently, with no dialog, progress text or toast.
	 */
	private int mode = 0;// 为1时显示更新进度对话框
	/**
	 * Passed unchanged to requireOrgDownLoadUrl.
	 */
	private int downloadType = 1;
	final OrgContactActivity activity;

	public OrgUpdateTask(OrgContactActivity activity, int mode, int downloadType) {
		this.activity = activity;
		this.mode = mode;
		this.downloadType = downloadType;
	}

	@Override
    protected void onPreExecute() {
		super.onPreExecute();
		if (mode == 1) {
			activity.exitDialog = CommonDialogs.showProgressDialog(activity, activity.getResources()
					.getString(R.string.checking_update),
					activity.getResources().getString(R.string.sending_request));
			// FIXME 查询组织架构更新时无法返回
			activity.exitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// 屏蔽back键
						return true;
					}
					return false;
				}
			});
		}
	}

	@Override
    protected Integer doInBackground(Void... arg0) {
		int result = 0;
		try {
			if (activity.xmppConnection.isConnected()) {
				// Loads the tenement through the connection before the URL request; the return
				// value is not used.
				activity.xmppConnection.getTenement(Tenement.TYPE_LOAD_DB);
				// 获取corg包的url.
				String downloadUrl = activity.newOrgManager.requireOrgDownLoadUrl(activity.tenementId,
						downloadType);
				if (!TextUtils.isEmpty(downloadUrl)) {
					// This marker means the local copy is current, so the newer flag is cleared
					// and listeners are notified without a download, returning 5 just as a full
					// sync does.
					if (downloadUrl.equals("no_available_version")) {
						TenementDao.getInstance(activity).setHasNewer(activity.tenementId, false);
						activity.newOrgManager.notifyOrgUpdated(activity.tenementId);
						return 5;
					}
					// Stages go 2 for download, 3 for parse and 4 for the database sync; this task
					// never publishes stage 1.
					publishProgress(2);
					String orgFilePath = activity.newOrgManager.downloadOrgFile(downloadUrl);
					if (!TextUtils.isEmpty(orgFilePath)) {
						publishProgress(3);
						boolean result_parse = activity.newOrgManager.parseJsonFile(orgFilePath);
						if (result_parse) {
							publishProgress(4);
							activity.newOrgManager.DataBaseSync();
							// The newer flag is cleared only after DataBaseSync returns, so a
							// failed download or parse leaves it unchanged.
							TenementDao.getInstance(activity).setHasNewer(activity.tenementId, false);
							result = 5;
						} else {
							result = 6;
						}
					} else {
						result = 6;
					}
				} else {
					result = 7;
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			result = 6;
		}
		return result;
	}

	@Override
    protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (mode == 1) {
			if (activity.exitDialog != null && activity.exitDialog.isShowing()) {
				switch (values[0]) {
				// 1:正在发送请求
				case 1:
					((TextView) activity.exitDialog.findViewById(R.id.tip))
							.setText(R.string.sending_request);
					break;
				// 2:请求下载组织架构
				case 2:
					((TextView) activity.exitDialog.findViewById(R.id.tip))
							.setText(R.string.org_update_downloading);
					break;
				// 3:解析下载的文件
				case 3:
					((TextView) activity.exitDialog.findViewById(R.id.tip))
							.setText(R.string.org_update_parseing);
					break;
				// 4:同步到数据库
				case 4:
					((TextView) activity.exitDialog.findViewById(R.id.tip))
							.setText(R.string.org_update_syncing);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
    protected void onCancelled() {
		if (activity.exitDialog != null && activity.exitDialog.isShowing()) {
			activity.exitDialog.dismiss();
		}
		super.onCancelled();
	}

	@Override
    protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// AsyncTask calls onCancelled for a cancelled task, and this check keeps a cancelled run
		// from adding fragments or showing toasts.
		if (this.isCancelled()) {
			return;
		}
		// Fragments are added whatever the result or mode, including result 0 when offline.
		activity.addFragments();

		if (mode == 1) {
			if (activity.exitDialog != null && activity.exitDialog.isShowing()) {
				activity.exitDialog.dismiss();
			}
			switch (result) {
			case 5:
				// 组织架构同步成功
				Toast.makeText(activity, R.string.update_org_success, Toast.LENGTH_SHORT).show();
				if (activity.orgContactFragment != null) {
					activity.orgContactFragment.clearCache();
				}
				// Vcard sync starts only after a successful mode-1 update, each time on a new
				// cached thread pool.
				new OrgVcardSyncTask(activity).executeOnExecutor(
						Executors.newCachedThreadPool());
				break;
			case 6:
				// 更新组织架构失败
				Toast.makeText(activity, R.string.check_update_error, Toast.LENGTH_SHORT).show();
				break;
			case 7:
				// 获取downloadUrl失败
				Toast.makeText(activity, R.string.check_update_error, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// syncTask is cleared only in mode 1, so a silent run leaves the activity's reference
			// in place.
			activity.syncTask = null;
		}
	}
}
