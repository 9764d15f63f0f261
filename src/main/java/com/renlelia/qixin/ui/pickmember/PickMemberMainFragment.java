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

/**
 * Root screen of the pick and forward flows. It lists tenements and shortcut rows, and its
 * selection callbacks do nothing because this screen only navigates.
 */
public class PickMemberMainFragment extends JeFragment implements PickSelectionListener {

	private ScrollListView tenementList;
	private RelativeLayout groupsLayout;
	private RelativeLayout recentContactsLayout;
	private RelativeLayout qixinFriendsLayout;
	private RelativeLayout localContactsLayout;

	ICoreService coreService;
	TenementAdapter tenementAdapter;
	ScrollView scrollView;
	String tenementId = "";
	int pickType = -1;

	/**
	 * The keys "tenement_id" and "pick_type" must match the ones read in onActivityCreated.
	 */
	public static PickMemberMainFragment newInstance(String param1, int param2) {
		PickMemberMainFragment f = new PickMemberMainFragment();
		Bundle args = new Bundle();
		args.putString("tenement_id", param1);
		args.putInt("pick_type", param2);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		scrollView = (ScrollView) inflater.inflate(
				R.layout.fragment_main_pickmember, null);
		return scrollView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() instanceof PickMemberActivity) {
			((PickMemberActivity) getActivity()).setCallback(this);
		}
		
		Bundle b;
		// With no arguments, tenementId stays "" and pickType stays -1, so every pick-type check
		// falls to its default branch.
		if ((b = getArguments()) != null) {
			tenementId = b.getString("tenement_id");
			pickType = b.getInt("pick_type");
		}
		
		// Order matters. initService sets coreService and then calls initViews, which passes it to
		// the adapter and the room count. bindListeners needs the views that initViews finds.
		initService();
		bindListeners();
	}

	@Override
	protected void initViews() {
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

		// In the picker, groups are always hidden. Local contacts are hidden for pick types 301,
		// 302 and 305, and otherwise shown only when at least one local contact is counted.
		if (getActivity() instanceof PickMemberActivity) {//选人界面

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

			groupsLayout.setVisibility(View.GONE);

			// The picker counts sessions with argument 1, while the forward branch uses 0.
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
			// In the forward screen, groups are shown only when the user administers at least one
			// room. If the remote call fails, the groups row keeps its inflated visibility.
			try {
				if (pickType == 305) {
					groupsLayout.setVisibility(View.GONE);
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
		
		// This runs after both host branches, so it hides friends for "yyy" builds whatever the
		// checks above decided.
		if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
			qixinFriendsLayout.setVisibility(View.GONE);
		}
		
		// The callbacks in loaderCallbacks build the tenement query. initLoader reuses an existing
		// loader with this id instead of creating a new one.
		getLoaderManager().initLoader(0x9FBB, null, loaderCallbacks);
	}

	@Override
	protected void bindListeners() {
		tenementList.setOnItemClickListener(new PickMemberMainFragment$1(this));
		groupsLayout.setOnClickListener(new PickMemberMainFragment$2(this));
		recentContactsLayout.setOnClickListener(new PickMemberMainFragment$3(this));
		qixinFriendsLayout.setOnClickListener(new PickMemberMainFragment$4(this));
		localContactsLayout.setOnClickListener(new PickMemberMainFragment$5(this));
	}

	/**
	 * coreService stays null when the host is neither activity, and the log line reports that.
	 */
	@Override
	protected void initService() {
		if (getActivity() instanceof PickMemberActivity) {
			coreService = ((PickMemberActivity) getActivity()).getCoreService();
		} else if (getActivity() instanceof ForwardMemberActivity) {
			coreService = ((ForwardMemberActivity) getActivity()).getCoreService();
		}
		Log.d(getTag(), "initOnService mCoreService is null "
				+ (coreService == null));
		initViews();
	}

	public LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new PickMemberMainFragment$6(this);

	@Override
	public void refreshSelection() {
	}

	/**
	 * No row on this screen is selectable. The other selection callbacks are intentionally empty.
	 */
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
}
