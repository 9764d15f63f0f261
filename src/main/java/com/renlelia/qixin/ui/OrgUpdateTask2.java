/*
 * Downloads, parses and applies a newer organisation data file in the background while a progress
 * dialog shows the current stage. runOrgUpdate returns a status code: 5 when data was applied or
 * nothing new exists, 6 for a failed download, parse or remote call, 7 when no version id came
 * back, 8 when the user belongs to no group, and 0 when the XMPP connection is down.
 * publishProgress stages 2 to 4 drive showProgress. showResult turns the code into a toast and the
 * activity's hasNewOrgVersion flag. It uses the same activity.progressDialog field as the version
 * check.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.providers.ContactGroupDao;
import com.renlelia.qixin.providers.TenementDao;
import com.renlelia.qixin.service.Tenement;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;

class OrgUpdateTask2 extends AsyncTask<Void, Integer, Integer> {
    final SettingActivity activity;

    OrgUpdateTask2(SettingActivity activity) {
        this.activity =activity;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return runOrgUpdate(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showResult(result);

    }

    @Override
    protected void onProgressUpdate(Integer[] values) {
        showProgress(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.progressDialog = CommonDialogs.showProgressDialog(activity,
                activity.getResources().getString(R.string.checking_update), activity.getResources()
                        .getString(R.string.sending_request));
        // The back key is swallowed, so the dialog stays up until showResult dismisses it.
        activity.progressDialog.setOnKeyListener(new OrgUpdateBackKeyListener(this));
    }

    protected Integer runOrgUpdate(Void... params) {

        // Stays 0 when the connection is not connected, which showResult's default case treats as
        // no message.
        int status = 0;
        try {
            if (activity.xmppConnection.isConnected()) {
                // 获取当前租户信息
                activity.xmppConnection.getTenement(Tenement.TYPE_LOAD_DB);

                // 当前用户不属于任何组织时功能受限
                if (ContactGroupDao.getInstance(activity).countGroupsOfContact(activity.bareAddress) <= 0) {
                    // Checked before any download, so a user with no group never triggers the file
                    // fetch.
                    return 8;
                }

                // 获取需要下载的版本号
                String fetchId = activity.newOrgManager.requireOrgDownLoadUrl(null, 2);

                // An empty id gives 7. The literal no_available_version means the data is current,
                // so the newer marker is cleared and 5 is returned as success.
                if (!TextUtils.isEmpty(fetchId)) {
                    if (fetchId.equals("no_available_version")) {
                        TenementDao.getInstance(activity).clearHasNewer();
                        return 5;
                    } else {
                        // 下载文件
                        publishProgress(2);
                        String filePath = activity.newOrgManager.downloadOrgFile(fetchId);
                        // 如果下载成功并且文件路径不为空
                        if (!TextUtils.isEmpty(filePath)) {

                            publishProgress(3);
                            // 解析下载后的json文件
                            boolean success;
                            success = activity.newOrgManager.parseJsonFile(filePath);
                            // 如果解析成功则对数据库进行更新
                            if (success) {
                                publishProgress(4);
                                // The database sync runs only after a successful parse, and the
                                // newer-version marker is cleared only after the sync returns.
                                activity.newOrgManager.DataBaseSync();
                                // 清除版本号信息
                                TenementDao.getInstance(activity).clearHasNewer();
                                return 5;
                            } else {
                                // 解析失败
                                return 6;
                            }
                        } else {
                            // 下载失败
                            return 6;
                        }
                    }
                } else {
                    // 获取版本号失败
                    return 7;
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            status = 6;
        }
        return status;
    }

    protected void showProgress(Integer... values) {
        // Progress updates are dropped once the dialog is gone or no longer showing.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            // Only the first value is read, since each publishProgress call sends one stage
            // number; unknown stages leave the text unchanged.
            int index = values[0];
            switch (index) {
                case 1:
                    ((TextView) activity.progressDialog.findViewById(R.id.tip)).setText(R.string.sending_request);
                    break;
                case 2:
                    ((TextView) activity.progressDialog.findViewById(R.id.tip)).setText(R.string.org_update_downloading);
                    break;
                case 3:
                    ((TextView) activity.progressDialog.findViewById(R.id.tip)).setText(R.string.org_update_parseing);
                    break;
                case 4:
                    ((TextView) activity.progressDialog.findViewById(R.id.tip)).setText(R.string.org_update_syncing);
                    break;
                default:
                    break;
            }
        }
    }

    protected void showResult(Integer result) {
        super.onPostExecute(result);
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        // Codes 6 and 7 both show the error toast and set hasNewOrgVersion to true only if
        // TenementDao still reports a newer version; otherwise the flag is left as it was. Code 0
        // and any other unlisted code show nothing.
        switch (result) {
            case 5:
                // 更新完成
                activity.hasNewOrgVersion = false;
                Toast.makeText(activity, R.string.update_org_success, Toast.LENGTH_SHORT).show();
                break;

            case 6:
                if (TenementDao.getInstance(activity).hasAnyNewer()) {
                    activity.hasNewOrgVersion = true;
                }
                Toast.makeText(activity, R.string.check_update_error, Toast.LENGTH_SHORT).show();
                break;

            case 7:
                if (TenementDao.getInstance(activity).hasAnyNewer()) {
                    activity.hasNewOrgVersion = true;
                }
                Toast.makeText(activity, R.string.check_update_error, Toast.LENGTH_SHORT).show();
                break;

            case 8:
                activity.hasNewOrgVersion = false;
                Toast.makeText(activity, R.string.str_function_limitted, Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }

        if(activity.listAdapter != null){
            activity.listAdapter.notifyDataSetChanged();
        }
        // Clears the activity's handle to this task once the result has been shown.
        activity.orgUpdateTask = null;
    }
}
