/*
 * Asks the core service's new-organization manager to create a tenant with the given name, showing
 * a non-cancelable wait dialog meanwhile. The task's own argument is never read; it uses the
 * activity's coreService field, which must be bound before execute. Only a non-null result changes
 * the UI, and it shows the network-unavailable tip.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.view.View;

import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.dialog.NoTitleDialog;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.xyjt.R;

/**
 * 创建租户异步任务
 * @file CreateTenementTask.java
 */
public class CreateTenementTask extends AsyncTask<ICoreService, Void, Integer> {

    final CreateTenementActivity activity;
	private String tenementName;
    private NoTitleDialog waitDialog;
	
	public CreateTenementTask(CreateTenementActivity activity, String tenementName) {
		super();
		this.activity = activity;
		this.tenementName = tenementName;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

        waitDialog = new NoTitleDialog();
        waitDialog.setTip(activity.getResources().getString(R.string.str_create_process));

        // 显示对话框
        waitDialog.show(activity.getSupportFragmentManager(), "doingdialog");
        waitDialog.setCancelable(false);
	}

	@Override
	protected Integer doInBackground(ICoreService... coreService) {
        // Returns null on success; a RemoteException is printed and -1 is returned.
        try {
            activity.coreService.getNewOrgManager().createTenement(tenementName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
        return null;
    }

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
        // Both outcomes dismiss the wait dialog and hide the keyboard. dismissAllowingStateLoss
        // avoids an exception if the activity state has already been saved.
        waitDialog.dismissAllowingStateLoss();
        ChatHelper.hideSoftInputForActivity(activity);
        // Null means the request reached the service, so nothing more is shown here.
        if (result != null) {
            activity.tipsView.setVisibility(View.VISIBLE);
            activity.tipsView.setText(activity.getResources().getString(R.string.str_network_unavailable));
        }
	}
	
}
