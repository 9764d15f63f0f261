/*
 * Builds the first screen of a member picker or forwarder: a list of tenements loaded from the
 * Tenements provider, plus rows for groups, recent contacts, friends and local contacts. Which
 * rows show depends on the host activity (PickMemberActivity or ForwardMemberActivity), on
 * pickType and on counts from the local stores. The setup order matters: onActivityCreated reads
 * the arguments, then initService takes the core service from the host and calls initViews, which
 * builds the adapter with that service and starts the loader. Listeners are bound last. A tap
 * replaces the R.id.vPager container with a sub-fragment and adds it to the back stack, so Back
 * returns to this screen.
 */
package com.renlelia.qixin.ui.pickmember;

import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlelia.qixin.JeFragment;
import com.renlelia.qixin.providers.ChatRoomProvider;
import com.renlelia.qixin.providers.LocalContactStore;
import com.renlelia.qixin.providers.SessionStore;
import com.renlelia.qixin.providers.VcardStore;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.ForwardMemberActivity;
import com.renlelia.qixin.ui.adapter.TenementAdapter;
import com.renlelia.qixin.ui.widget.ScrollListView;
import com.renlelia.xyjt.R;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.AdapterView;
import com.renlelia.qixin.ui.forwardmember.ForwardOrgFragment;
import com.renlelia.qixin.ui.forwardmember.ForwardGroupsFragment;
import com.renlelia.qixin.ui.forwardmember.ForwardRecentlyFragment;
import com.renlelia.qixin.ui.forwardmember.ForwardFriendFragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import com.renlelia.qixin.providers.Tenements;

/**
 * Registered as the PickMemberActivity selection callback. Every PickSelectionListener method here
 * is empty, and isSelectable returns false, because this screen only navigates.
 */
public class PickMemberMainFragment extends JeFragment implements PickSelectionListener {

	private ScrollListView tenementList;
	private RelativeLayout groupsLayout;
	private RelativeLayout recentContactsLayout;
	private RelativeLayout qixinFriendsLayout;
	private RelativeLayout localContactsLayout;

	/**
	 * Taken from the host activity in initService. It stays null under any other host, and it is
	 * used by the adapter and every click handler.
	 */
	ICoreService coreService;
	TenementAdapter tenementAdapter;
	ScrollView scrollView;
	/**
	 * Overwritten from the arguments, where getString gives null if the key is absent. The loader
	 * tests it with TextUtils.isEmpty, which treats null and "" alike.
	 */
	String tenementId = "";
	/**
	 * Stays -1 without arguments. The values compared against it in this class are 300, 301, 302,
	 * 304 and 305.
	 */
	int pickType = -1;

	/**
	 * The keys put here must match the ones read back in onActivityCreated.
	 */
	public static PickMemberMainFragment newInstance(String tenementId, int pickType) {
		PickMemberMainFragment f = new PickMemberMainFragment();
		Bundle args = new Bundle();
		args.putString("tenement_id", tenementId);
		args.putInt("pick_type", pickType);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The root is cast to ScrollView and kept so the loader callback can scroll back to the
		// top after each load.
		scrollView = (ScrollView) inflater.inflate(
				R.layout.fragment_main_pickmember, null);
		return scrollView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host gets this fragment as its selection callback. ForwardMemberActivity hosts are
		// not registered.
		if (getActivity() instanceof PickMemberActivity) {
			((PickMemberActivity) getActivity()).setCallback(this);
		}
		
		Bundle b;
		// Arguments are read before initService because initViews, which it calls, branches on
		// pickType and tenementId.
		if ((b = getArguments()) != null) {
			tenementId = b.getString("tenement_id");
			pickType = b.getInt("pick_type");
		}
		
		// initService must run before bindListeners: it calls initViews, which finds the views the
		// listeners attach to.
		initService();
		bindListeners();
	}

	@Override
	protected void initViews() {
		// coreService must already be set here, which is why initService calls this method rather
		// than the other way round.
		tenementAdapter = new TenementAdapter(getActivity(), coreService, 1);
		tenementList = (ScrollListView) findViewIn(getView(), R.id.tenement_list);
		tenementList.setAdapter(tenementAdapter);

		groupsLayout = (RelativeLayout) findViewIn(getView(), R.id.groups);
		recentContactsLayout = (RelativeLayout) findViewIn(getView(),
				R.id.recent_contacts);
		qixinFriendsLayout = (RelativeLayout) findViewIn(getView(),
				R.id.qixin_friends);
		localContactsLayout = (RelativeLayout) findViewIn(getView(),
				R.id.local_contacts);

		((TextView) findViewIn(groupsLayout, R.id.name)).setText(getResources()
				.getString(R.string.top_contact_chatroom));
		((ImageView) findViewIn(groupsLayout, R.id.avatarView))
				.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.default_room_img));
		((TextView) findViewIn(recentContactsLayout, R.id.name))
				.setText(getResources().getString(R.string.label_recent_contact));
		((ImageView) findViewIn(recentContactsLayout, R.id.avatarView))
				.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.default_recentcontacts));
		((TextView) findViewIn(qixinFriendsLayout, R.id.name))
				.setText(getResources().getString(R.string.label_qixin_friend));
		((ImageView) findViewIn(qixinFriendsLayout, R.id.avatarView))
				.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.head_friend));
		((ImageView) findViewIn(localContactsLayout, R.id.avatarView))
				.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.default_personal_avatar));
		((TextView) findViewIn(localContactsLayout, R.id.name))
				.setText(getResources().getString(R.string.label_local_contact));

		if (getActivity() instanceof PickMemberActivity) {//选人界面

			// Picking host: types 301, 302 and 305 hide local contacts. Any other type shows the
			// row only when countLocalContacts(true) is above zero, e.g. 0 contacts hides it and 3
			// shows it.
			if (pickType == 301 || pickType == 302) {
				localContactsLayout.setVisibility(View.GONE);
			} else if (pickType == 305) {
				localContactsLayout.setVisibility(View.GONE);
			} else {
				int count = LocalContactStore.getInstance(getActivity())
						.countLocalContacts(true);
				if (count > 0) {
					localContactsLayout.setVisibility(View.VISIBLE);
				} else {
					localContactsLayout.setVisibility(View.GONE);
				}
			}

			// The groups row is always hidden when picking. GroupsClick also does nothing under
			// this host.
			groupsLayout.setVisibility(View.GONE);

			// Recent contacts use countSessions(1) here, while the forward branch below uses
			// countSessions(0).
			if (pickType == 305
					|| SessionStore.getInstance(getActivity()).countSessions(1) <= 0) {
				recentContactsLayout.setVisibility(View.GONE);
			} else {
				recentContactsLayout.setVisibility(View.VISIBLE);
			}

			if (pickType == 305
					|| VcardStore.getInstance(getActivity()).getVcardCount() <= 0) {
				qixinFriendsLayout.setVisibility(View.GONE);
			} else {
				qixinFriendsLayout.setVisibility(View.VISIBLE);
			}
		} else if (getActivity() instanceof ForwardMemberActivity) {//转发界面
			// If the remote call throws, the exception is printed and the groups row keeps its
			// layout visibility. The code that follows still runs.
			try {
				if (pickType == 305) {
					groupsLayout.setVisibility(View.GONE);
					// With 305 both rows are hidden here without consulting the room count. The
					// recent row is hidden again by the 305 check further down.
					recentContactsLayout.setVisibility(View.GONE);
				} else if (ChatRoomProvider.getInstance(getActivity())
						.countRoomsForAdmin(coreService.getXmppConnection().getXmppUser()) <= 0) {
					groupsLayout.setVisibility(View.GONE);
				} else {
					groupsLayout.setVisibility(View.VISIBLE);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			// Local contacts are always hidden when forwarding.
			localContactsLayout.setVisibility(View.GONE);

			if (pickType == 305
					|| SessionStore.getInstance(getActivity()).countSessions(0) <= 0) {
				recentContactsLayout.setVisibility(View.GONE);
			} else {
				recentContactsLayout.setVisibility(View.VISIBLE);
			}

			if (pickType == 305
					|| VcardStore.getInstance(getActivity()).getVcardCount() <= 0) {
				qixinFriendsLayout.setVisibility(View.GONE);
			} else {
				qixinFriendsLayout.setVisibility(View.VISIBLE);
			}
		}
		
		// A version_type string resource equal to "yyy", ignoring case, hides the friends row
		// whatever the counts above decided.
		if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
			qixinFriendsLayout.setVisibility(View.GONE);
		}
		
		// initLoader reuses an existing loader with this id if the LoaderManager already has one.
		// Otherwise it calls TenementLoaderCallbacks.onCreateLoader.
		getLoaderManager().initLoader(0x9FBB, null, loaderCallbacks);
	}

	@Override
	protected void bindListeners() {
		// Each listener is a static nested class holding the fragment and reading its fields
		// (pickType, coreService) at click time, not at bind time.
		tenementList.setOnItemClickListener(new TenementClick(this));
		groupsLayout.setOnClickListener(new GroupsClick(this));
		recentContactsLayout.setOnClickListener(new RecentContactsClick(this));
		qixinFriendsLayout.setOnClickListener(new FriendsClick(this));
		localContactsLayout.setOnClickListener(new LocalContactsClick(this));
	}

	@Override
	protected void initService() {
		// The core service comes from whichever of the two known hosts is attached. The log line
		// records whether it ended up null.
		if (getActivity() instanceof PickMemberActivity) {
			coreService = ((PickMemberActivity) getActivity()).getCoreService();
		} else if (getActivity() instanceof ForwardMemberActivity) {
			coreService = ((ForwardMemberActivity) getActivity()).getCoreService();
		}
		Log.d(getTag(), "initOnService mCoreService is null "
				+ (coreService == null));
		// initViews is triggered from here, so the view setup always runs after the service
		// lookup.
		initViews();
	}

	/**
	 * Initialised when the fragment is constructed, so it is non-null by the time initViews passes
	 * it to initLoader.
	 */
	public LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new TenementLoaderCallbacks(this);

	/**
	 * The PickSelectionListener callbacks below are intentionally empty for this navigation-only
	 * screen.
	 */
	@Override
	public void refreshSelection() {
	}

	@Override
	public boolean isSelectable(int position) {
		return false;
	}

	@Override
	public void onContactChecked(String contactJidOrId, boolean checked) {
	}

	@Override
	public void onAllChecked(boolean checked) {
	}

	@Override
	public void onListUpdated() {
	}

	@Override
	public void onDataLoaded() {
	}

	/**
	 * Opens the organisation contact list for the tapped tenement, choosing the fragment class by
	 * host activity.
	 */
	static class TenementClick implements AdapterView.OnItemClickListener {
		final PickMemberMainFragment fragment;

		TenementClick(PickMemberMainFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The list item is the adapter's cursor moved to this row. Nothing happens if it is
			// null or already closed.
			Cursor cursor = (Cursor) parent.getItemAtPosition(position);
			if (cursor != null && !cursor.isClosed()) {
				// "tid" comes from the loader projection, so that projection must keep this
				// column.
				String orgId = cursor.getString(cursor.getColumnIndex("tid"));
				Bundle args = new Bundle();
				args.putString("tid", orgId);
				args.putInt("pick_type", fragment.pickType);
				// If the remote call fails, "my_jid" is simply left out of the arguments and
				// navigation continues.
				try {
					args.putString("my_jid", fragment.coreService
							.getXmppConnection().getBareXmppUser());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				Fragment orgFragment;
				if (fragment.getActivity() instanceof ForwardMemberActivity) {
					orgFragment = new ForwardOrgFragment();
					// Forwarding passes the static ForwardMemberActivity.forwardMode as
					// "forward_from".
					args.putInt("forward_from", ForwardMemberActivity.forwardMode);
				} else if (fragment.getActivity() instanceof PickMemberActivity) {
					orgFragment = new PickOrgContactFragment();
					try {
						// With type 300 and a pick list of at least 60 entries, the new fragment
						// is told all are checked before it is shown. For example, 60 entries
						// triggers onAllChecked(true), while 59 does not.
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
				// replace plus addToBackStack makes Back pop to this screen.
				// commitAllowingStateLoss does not throw if state was already saved, and
				// executePendingTransactions applies the change immediately.
				ft.replace(R.id.vPager, orgFragment);
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
				fragment.getActivity().getSupportFragmentManager()
						.executePendingTransactions();
			}
		}
	}

	static class GroupsClick implements View.OnClickListener {
		final PickMemberMainFragment fragment;

		GroupsClick(PickMemberMainFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Only forwarding opens the groups list. Under the picking host, where the row is
			// hidden anyway, a click does nothing.
			if (fragment.getActivity() instanceof ForwardMemberActivity) {
				ForwardGroupsFragment orgFragment = new ForwardGroupsFragment();
				FragmentTransaction ft = fragment.getActivity()
						.getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.vPager, orgFragment);
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}
		}
	}

	static class RecentContactsClick implements View.OnClickListener {
		final PickMemberMainFragment fragment;

		RecentContactsClick(PickMemberMainFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			JeFragment orgFragment;
			if (fragment.getActivity() instanceof ForwardMemberActivity) {
				// The recent list for forwarding is created through its factory with the host
				// activity.
				orgFragment = ForwardRecentlyFragment.newInstance(fragment.getActivity());
			} else if (fragment.getActivity() instanceof PickMemberActivity) {
				orgFragment = new PickRecentContactFragment();
				try {
					// The same 60-entry rule as for tenements applies before the recent-contact
					// picker is shown.
					if (fragment.pickType == 300
							&& fragment.coreService.getContactManager().getPickList()
									.getCount() >= 60) {
						((PickRecentContactFragment) orgFragment).onAllChecked(true);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				orgFragment = null;
			}
			FragmentTransaction ft = fragment.getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.vPager, orgFragment);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		}
	}

	static class FriendsClick implements View.OnClickListener {
		final PickMemberMainFragment fragment;

		FriendsClick(PickMemberMainFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			JeFragment orgFragment;
			if (fragment.getActivity() instanceof ForwardMemberActivity) {
				orgFragment = new ForwardFriendFragment();
			} else if (fragment.getActivity() instanceof PickMemberActivity) {
				orgFragment = new PickFriendContactFragment();
				try {
					// The same 60-entry rule is applied to the friend picker.
					if (fragment.pickType == 300
							&& fragment.coreService.getContactManager().getPickList()
									.getCount() >= 60) {
						((PickFriendContactFragment) orgFragment).onAllChecked(true);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				orgFragment = null;
			}
			FragmentTransaction ft = fragment.getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.vPager, orgFragment);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		}
	}

	static class LocalContactsClick implements View.OnClickListener {
		final PickMemberMainFragment fragment;

		LocalContactsClick(PickMemberMainFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Always opens the local-contact picker, with no host check, since only the picking
			// host shows this row.
			PickLocalContactFragment orgFragment = new PickLocalContactFragment();
			try {
				if (fragment.pickType == 300
						&& fragment.coreService.getContactManager().getPickList()
								.getCount() >= 60) {
					orgFragment.onAllChecked(true);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			FragmentTransaction ft = fragment.getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.vPager, orgFragment);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Supplies the tenement cursor for the list and clears or replaces it in the adapter.
	 */
	static class TenementLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
		final PickMemberMainFragment fragment;

		TenementLoaderCallbacks(PickMemberMainFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// "tid" is required by TenementClick. The other columns are what the adapter receives.
			String[] projection = { "_id", "tid", "name", "icon" };
			CursorLoader loader;
			// The four cases are: a picking host with 305 and a tenementId, or a forwarding host
			// in mode 2 with a tenementId, both give only that tid; 304 in a picking host gives
			// active top-level departments except the host's tenant id; anything else gives all
			// active top-level departments.
			if (fragment.getActivity() instanceof PickMemberActivity
					&& fragment.pickType == 305
					&& !TextUtils.isEmpty(fragment.tenementId)) {
				String[] whereArgs = new String[] { fragment.tenementId };
				loader = new CursorLoader(fragment.getActivity(),
						Tenements.CONTENT_URI, projection, "tid=?",
						whereArgs, null);
			} else if (fragment.getActivity() instanceof ForwardMemberActivity
					&& ForwardMemberActivity.forwardMode == 2
					&& !TextUtils.isEmpty(fragment.tenementId)) {
				String[] whereArgs = new String[] { fragment.tenementId };
				loader = new CursorLoader(fragment.getActivity(),
						Tenements.CONTENT_URI, projection, "tid=?",
						whereArgs, null);
			} else if (fragment.pickType == 304
					&& fragment.getActivity() instanceof PickMemberActivity) {
				// The first argument fills "tid != ?" and the second fills "status = ?", matching
				// the placeholder order in the selection.
				String[] whereArgs = new String[] { ((PickMemberActivity) fragment.getActivity()).getTenantId(), "active" };
				loader = new CursorLoader(fragment.getActivity(),
						Tenements.CONTENT_URI, projection,
						"tid IN (SELECT tid FROM department WHERE parentID ='' AND tid != ? ORDER BY sortnum) AND status = ?",
						whereArgs, null);
			} else {
				// Top-level means a department whose parentID is the empty string.
				loader = new CursorLoader(fragment.getActivity(),
						Tenements.CONTENT_URI, projection,
						"tid IN (SELECT tid FROM department WHERE parentID ='' ORDER BY sortnum) AND status = ?",
						new String[] { "active" }, null);
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			updateCursor(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Drops the adapter's cursor so it no longer holds data from the reset loader.
			fragment.tenementAdapter.changeCursor(null);
		}

		public void updateCursor(Loader<Cursor> loader, Cursor data) {
			// Each finished load swaps in the new cursor and scrolls the page back to the top.
			fragment.tenementAdapter.changeCursor(data);
			fragment.scrollView.scrollTo(0, 0);
		}
	}
}
