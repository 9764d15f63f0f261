/*
 * Adds or removes the chat partner as a top contact through the activity's topContactManager, then
 * reports the outcome back to the activity. The requested action string is kept in activity.text
 * between the background step and the UI step, and it is cleared at the end.
 */
package com.renlelia.qixin.ui.chat;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.widget.Toast;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.xyjt.R;

class TopContactUpdateTask extends AsyncTask<String, String, Boolean> {

	final PersonalChatSettingActivity activity;
	
	TopContactUpdateTask(PersonalChatSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		
		boolean result = false;
		// params[0] is expected to be "add_topcontact" or "del_topcontact"; any other value leaves
		// result false.
		activity.text = params[0];
		// A RemoteException is logged and the task returns false.
		try {
			if (activity.text.equals("add_topcontact")) {//设置为顶置联系人
				result = activity.topContactManager.addTopContacts(activity.participant);
			} else  if (activity.text.equals("del_topcontact")) {//取消设置为顶置联系人
				result = activity.topContactManager.deleteTopContacts(activity.participant);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPreExecute() {
		// 不显示等待框
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onTopContactUpdated(result);
	}

	protected void onTopContactUpdated(Boolean result) {
		super.onPostExecute(result);
		if (activity == null) {
			JeLog.d(PersonalChatSettingActivity.TAG, "getActivity called, but is null ");
		} else {
			// Both actions call onCheckChanged with the same boolean, so the activity tells
			// success from failure only by that value. On failure a toast is shown first, and an
			// unrecognised action shows the toast without calling onCheckChanged.
			if (result) {
				if (activity.text.equals("add_topcontact")) {//设置为顶置联系人成功
					activity.onCheckChanged(result);
				} else  if (activity.text.equals("del_topcontact")) ////取消设置为顶置联系人成功
				{
					activity.onCheckChanged(result);
				}
			} else {
				CustomToast.makeCustomTextRes(activity, R.string.do_fail, Toast.LENGTH_SHORT).show();
				if (activity.text.equals("add_topcontact")){//设置为顶置联系人失败
					activity.onCheckChanged(result);
				} else  if (activity.text.equals("del_topcontact")) {//取消设置为顶置联系人失败
					activity.onCheckChanged(result);
				}
			}
			
			// Cleared so that a later run does not see a leftover action.
			activity.text = "";
		}
	}
}
