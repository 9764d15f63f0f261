/*
 * Loads promotions off the main thread. onPreExecute shows a progress dialog, and doInBackground
 * calls getPromotionItem(0, 20) on the contact manager and wraps the result in a PromotionAdapter.
 * onPostExecute then dismisses the dialog and sets that adapter on the list view.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;

class PromotionLoadTask extends AsyncTask<Void,Void,Void> {
	final CooperationPlatformActivity activity;
	PromotionLoadTask(CooperationPlatformActivity cooperatoinplaformactivity) {
		super();
		activity = cooperatoinplaformactivity;
	}

	protected Void loadPromotions(Void... avoid) {
		try {
			// On a RemoteException, the activity's earlier promotions and adapter stay as they
			// were, and onPostExecute sets that earlier adapter.
			activity.promotions = activity.contactManager.getPromotionItem(0, 20);
			activity.adapter = new PromotionAdapter(activity, activity.promotions);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void applyPromotions(Void v) {
		if (activity.dialog != null && activity.dialog.isShowing())
			activity.dialog.dismiss();
		activity.promotionListView.setAdapter(activity.adapter);
		super.onPostExecute(v);
	}

	protected void onPreExecute() {
		super.onPreExecute();
		activity.dialog = CommonDialogs.showProgressDialog(activity, activity.getResources().getString(R.string.tip), activity.getResources().getString(R.string.loading_promotion));
	}
	protected Void doInBackground(Void... avoid) {
		return loadPromotions(avoid);
	}

	protected void onPostExecute(Void v) {
		applyPromotions(v);
	}
}
