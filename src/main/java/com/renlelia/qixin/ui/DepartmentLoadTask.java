/*
 * Fetches department strings through the activity's new-organization manager on a background
 * thread. It then adds one styled TextView per string to the content view. The manager field must
 * already be set, which DepartmentServiceConnection does when it binds.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlelia.xyjt.R;

import java.util.Collections;
import java.util.List;

class DepartmentLoadTask extends AsyncTask<String, Void, List<String>> {

    final DepartmentInfoActivity activity;

    DepartmentLoadTask(DepartmentInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected List<String> doInBackground(String... params) {
        return fetchDepartment(params);
    }

    @Override
    protected void onPostExecute(List<String> internalIds) {
        showDepartments(internalIds);
    }

    protected List<String> fetchDepartment(String... params) {
        // Starts as an empty list, so a RemoteException leaves nothing to show instead of failing
        // later.
        List<String> internalDepartments = Collections.emptyList();
        try {
            // params[0] and params[1] are passed straight through, so a caller must supply both.
            internalDepartments = activity.newOrgManager.getFullDepartment(params[0], params[1]);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return internalDepartments;
    }

    protected void showDepartments(List<String> internalDepartments) {
        // Views are appended in list order. The content view is cast to LinearLayout, so the
        // layout root must be one.
        for (String department : internalDepartments) {
            TextView textView = new TextView(activity);
            textView.setText(department);
            textView.setTextColor(activity.getResources().getColor(R.color.sub_title_color));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each entry is full width with 20 sp text and 20-pixel margins on every side.
            lp.setMargins(20, 20, 20, 20);
            textView.setLayoutParams(lp);
            ((LinearLayout) activity.getContentView()).addView(textView);
        }
    }
}
