/*
 * Runs the activity's problem check on a background thread while a non-cancelable progress dialog
 * is shown. Afterwards it hides the dialog and shows a success or failure toast. The dialog is
 * stored in the activity's doingDialog field, which ConnectivityDiagnosisTask also writes.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.renlelia.qixin.ui.dialog.DoingDialog;
import com.renlelia.xyjt.R;

class ProblemDiagnosisTask extends AsyncTask<String, Void, Boolean> {

    final DiagnosticsActivity activity;

	ProblemDiagnosisTask(DiagnosticsActivity activity) {
		this.activity = activity;
	}

	@Override
    protected void onPreExecute() {
        super.onPreExecute();

        activity.doingDialog = new DoingDialog();
        activity.doingDialog.setTitle(activity.getResources().getString(R.string.diagnosis_problem));
        activity.doingDialog.setTip(activity.getResources().getString(R.string.diagnosis_ing));

        // 显示对话框
        activity.doingDialog.show(activity.getSupportFragmentManager(), "doingdialog");
        // Non-cancelable so the user cannot close it before the check ends; only onDiagnosisResult
        // hides it.
        activity.doingDialog.setCancelable(false);
    }

	protected Boolean runProblemCheck(String... params) {
		// 诊断是否存在存在问题
		return activity.checkProblem();
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		return runProblemCheck(params);
	}

	protected void onDiagnosisResult(Boolean result) {
		super.onPostExecute(result);

		// If the task was cancelled or the activity is finishing, neither the dialog dismissal nor
		// the toast happens.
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
