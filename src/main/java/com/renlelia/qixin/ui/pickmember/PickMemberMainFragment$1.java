package com.renlelia.qixin.ui.pickmember;

import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.renlelia.qixin.ui.ForwardMemberActivity;
import com.renlelia.qixin.ui.forwardmember.ForwardOrgFragment;
import com.renlelia.xyjt.R;

/**
 * Opens the contacts of the tapped tenement in R.id.vPager. The fragment class depends on the host
 * activity.
 */
class PickMemberMainFragment$1 implements AdapterView.OnItemClickListener {
	final PickMemberMainFragment fragment;

	PickMemberMainFragment$1(PickMemberMainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		// A closed cursor, such as one left after a loader reset, makes the tap do nothing.
		if (cursor != null && !cursor.isClosed()) {
			String orgId = cursor.getString(cursor.getColumnIndex("tid"));
			Bundle args = new Bundle();
			args.putString("tid", orgId);
			args.putInt("pick_type", fragment.pickType);
			// If the service call fails, "my_jid" is left out of the arguments and the fragment
			// still opens.
			try {
				args.putString("my_jid", fragment.coreService
						.getXmppConnection().getBareXmppUser());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			Fragment orgFragment;
			if (fragment.getActivity() instanceof ForwardMemberActivity) {
				orgFragment = new ForwardOrgFragment();
				args.putInt("forward_from", ForwardMemberActivity.forwardMode);
			} else if (fragment.getActivity() instanceof PickMemberActivity) {
				orgFragment = new PickOrgContactFragment();
				try {
					// For pick type 300, once the pick list holds 60 or more entries, the new
					// fragment is set to all-checked before it is shown.
					if (fragment.pickType == 300
							&& fragment.coreService.getContactManager()
									.getPickList().getCount() >= 60) {
						((PickOrgContactFragment) orgFragment).onAllChecked(true);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				orgFragment = null;
			}
			orgFragment.setArguments(args);
			FragmentTransaction ft = fragment.getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.vPager, orgFragment);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			// This forces the replace to happen now instead of on a later main-loop pass.
			fragment.getActivity().getSupportFragmentManager()
					.executePendingTransactions();
		}
	}
}
