/*
 * Runs the activity's connection check on a background thread while a non-cancelable progress
 * dialog is shown. Afterwards it hides the dialog and shows a success or failure toast. The dialog
 * lives in the activity's doingDialog field, which ProblemDiagnosisTask also writes.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.renlelia.qixin.ui.dialog.DoingDialog;
import com.renlelia.xyjt.R;

/**
 * 联通性诊断任务.
 *
 */
class ConnectivityDiagnosisTask extends AsyncTask<String, Void, Boolean> {

    final DiagnosticsActivity activity;

	ConnectivityDiagnosisTask(DiagnosticsActivity activity) {
		this.activity = activity;
	}

	@Override
    protected void onPreExecute() {
        super.onPreExecute();

        activity.doingDialog = new DoingDialog();
        activity.doingDialog.setTitle(activity.getResources().getString(R.string.diagnosis_data));
        activity.doingDialog.setTip(activity.getResources().getString(R.string.diagnosis_ing));

        // 显示对话框
        activity.doingDialog.show(activity.getSupportFragmentManager(), "doingdialog");
        // Non-cancelable so the user cannot close it before the check ends; only onDiagnosisResult
        // hides it.
        activity.doingDialog.setCancelable(false);
    }

	protected Boolean runConnectionCheck(String... params) {
		// 诊断联通性
		return activity.checkConnection();
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		return runConnectionCheck(params);
	}

	protected void onDiagnosisResult(Boolean result) {
		super.onPostExecute(result);

		// If the task was cancelled or the activity is finishing, nothing is touched, so both the
		// dialog dismissal and the toast are skipped.
		if (!isCancelled() && activity != null && !activity.isFinishing()) {
			// 隐藏对话框
			if (activity.doingDialog != null) {
				activity.doingDialog.dismissAllowingStateLoss();
			}

			Toast.makeText(activity, result ? R.string.diagnosis_success : R.string.diagnosis_fail, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onDiagnosisResult(result);
	}
	
}
