/*
 * Lists the offline files exchanged with one peer, taken from the "participant" extra, and lets
 * the user select rows to forward or delete them. A CursorLoader with id 12593 queries
 * OfflineFiles.CONTENT_URI, and onLoadFinished hands each cursor to bindCursor. bindCursor creates
 * the FileManagementAdapter on the first load and only swaps cursors after that. The edit button
 * toggles select mode, shows the forward/delete bar and restarts the loader with an isInEdit flag
 * that narrows rows by status. CoreService is bound in onCreate and unbound in onDestroy, and
 * forwarding aside, refusing, deleting and getBareJid all call through coreService.
 */
package com.renlelia.qixin.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.providers.BaseMessageHelper;
import com.renlelia.qixin.providers.OfflineFileDao;
import com.renlelia.qixin.providers.OfflineFiles;
import com.renlelia.qixin.service.ArchiveMessage;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.adapter.FileManagementAdapter;
import com.renlelia.qixin.utils.VersionUtils;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FileManagementActivity extends JeActivity implements
		View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = FileManagementActivity.class
			.getSimpleName();

	/**
	 * Column list shared by the loader query and the adapter, so both work from the same columns
	 * in the same order.
	 */
	private static final String[] FILE_PROJECTION = new String[] {
			"_id", "oid",
			"fileid", "filename",
			"filepath", "fileaddr",
			"filesize", "progress",
			"timestamp", "status",
			"islocal", "iserror",
			"transfer_size",
			"download_url", "peer",
			"senderId", "senderName",
			"direction"

	};
	/**
	 * Built once when the class loads and reused by every bind from this class.
	 */
	private static final Intent CORE_SERVICE_INTENT = new Intent();

	static {
		// Explicit component intent, so the bind reaches CoreService in the com.renlelia.xyjt
		// package.
		CORE_SERVICE_INTENT.setComponent(new ComponentName("com.renlelia.xyjt",
				"com.renlelia.qixin.CoreService"));
	}

	private ListView fileListView;
	private FileManagementAdapter adapter;
	private TextView titleView, engNameView, participantStatusView,
			groupNameView,emptyTextView;
	/**
	 * Peer whose files are shown; initViews turns a missing or empty extra into "", so the query
	 * then matches rows whose peer is the empty string.
	 */
	private String participantJid;
	ICoreService coreService;

	private Cursor cursor;
	private TextView editButton;

	private RelativeLayout operatorLayout;
	private LinearLayout forwardLayout, deleteLayout;

	private ImageView emptyTipsImage;

	/**
	 * Select-mode flag; bindCursor reads it so that an empty result while editing still keeps the
	 * list and edit button visible, letting the user cancel.
	 */
	private boolean inEditMode = false;
	
	private TextView forwardTextView;
	private TextView deleteTextView;

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Every finished load, including each restart from the edit toggle, goes through
		// bindCursor.
		bindCursor(loader, cursor);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_file_management);
		// The bindService result is kept so onDestroy unbinds only a connection that was made;
		// serviceConnection is a field initializer, so it already exists here.
		serviceBound = bindService(CORE_SERVICE_INTENT, serviceConnection,
				Context.BIND_ADJUST_WITH_ACTIVITY);
	}

	@Override
	protected void loadData() {
		// Create custom ActionBar.
		View view = LayoutInflater.from(this).inflate(
				R.layout.actionbar_layout7, null);

		titleView = (TextView) view.findViewById(R.id.ch_name);
		engNameView = (TextView) view.findViewById(R.id.eng_name);
		participantStatusView = (TextView) view
				.findViewById(R.id.participant_status);
		groupNameView = (TextView) view.findViewById(R.id.group_name);
		editButton = (TextView) view.findViewById(R.id.file_edit);

		titleView.setText(R.string.title_files_exchange);
		engNameView.setVisibility(View.GONE);
		participantStatusView.setVisibility(View.GONE);
		view.findViewById(R.id.tab_back).setOnClickListener(this);

		editButton.setVisibility(View.VISIBLE);
		editButton.setOnClickListener(this);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(view);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		enforceCustomViewMatchActionbar(view);

	}

	@Override
	protected void setupContent() {
		fileListView = (ListView) findView(R.id.file_exchange_list);
		operatorLayout = (RelativeLayout) findView(R.id.file_operator_layout);
		forwardLayout = (LinearLayout) findView(R.id.file_forward);
		deleteLayout = (LinearLayout) findView(R.id.file_delete);
		emptyTipsImage = (ImageView) findView(R.id.file_null_tips);
		emptyTextView = (TextView) findView(R.id.file_null_text);
		
		forwardTextView=(TextView) findView(R.id.file_forward_text);
		deleteTextView=(TextView) findView(R.id.file_delete_text);
		
		// Both actions start disabled and are disabled again after each forward or delete.
		forwardLayout.setEnabled(false);
		deleteLayout.setEnabled(false);
	}

	@Override
	protected void initData() {
		forwardLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
	}

	/**
	 * Enables the forward action and restyles its label: blue text and the normal icon when
	 * enabled, gray text and the disabled icon otherwise.
	 */
	public void setForwardEnabled(boolean enabled) {
		forwardLayout.setEnabled(enabled);
		forwardTextView.setTextColor(enabled? getResources().getColor(
				R.color.forward_bule) : getResources().getColor(
						R.color.forbit_gray));
		if(enabled){
		     Drawable top =getResources().getDrawable(R.drawable.btn_resend_n);
		     // setCompoundDrawables draws nothing unless the drawable has bounds, so bounds are
		     // set to its minimum size first; the icon goes on the left of the text.
		     top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
		     forwardTextView.setCompoundDrawables(top, null, null, null);
		}else{
			 Drawable top =getResources().getDrawable(R.drawable.btn_resend_d);
		     top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
		     forwardTextView.setCompoundDrawables(top, null, null, null);
		}
	}

	/**
	 * Same pattern as setForwardEnabled for the delete action, with red as the enabled text color.
	 */
	public void setDeleteEnabled(boolean enabled) {
		deleteLayout.setEnabled(enabled);
		deleteTextView.setTextColor(enabled? getResources().getColor(
				R.color.red) : getResources().getColor(
						R.color.forbit_gray));
		if(enabled){
		     Drawable top =getResources().getDrawable(R.drawable.btn_del_n);
		     top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
		     deleteTextView.setCompoundDrawables(top, null, null, null);
		}else{
			 Drawable top =getResources().getDrawable(R.drawable.btn_del_d);
		     top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
		     deleteTextView.setCompoundDrawables(top, null, null, null);
		}
	}


	@Override
	protected void initViews() {
		participantJid = getIntent().getStringExtra("participant");
		if (TextUtils.isEmpty(participantJid)) {
			participantJid = "";
		}

		// No args are passed, so onCreateLoader builds the plain peer query; participantJid must
		// already be set because that query reads it. The same id 12593 is used by restartLoader
		// and destroyLoader.
		getSupportLoaderManager().initLoader(12593, null, this);
	}

	/**
	 * Asks the service's offline transfer for the current peer to refuse the given file; a
	 * RemoteException is only printed, so callers get no failure signal.
	 */
	public void refuseOfflineFile(OfflineFile offlineFile) {
		try {
			coreService.getOfflineTransferManager()
					.getTransfer(participantJid)
					.refuseOffineFile(offlineFile);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Set by forwardFiles after it opens the member picker. onResume then clicks the edit button
	 * once, and because forwarding happens in edit mode, that click leaves select mode.
	 */
	private boolean editOnResume=false;
	
	@Override
	public void onResume() {
		super.onResume();
		if(editOnResume){
			editOnResume=false;
			// callOnClick is used only where VersionUtils reports support; otherwise performClick
			// is used.
			if (VersionUtils.supportsCallOnClick()) {
				editButton.callOnClick();
			} else {
				editButton.performClick();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
		getSupportLoaderManager().destroyLoader(12593);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tab_back:
			MobclickAgent.onEvent(FileManagementActivity.this,
					"tab_back_FileExchange");
			finish();
			break;
		case R.id.file_edit:
			// The button's current label picks the direction: the edit string enters select mode,
			// and any other label leaves it.
			if (editButton.getText().equals(
					getResources().getString(R.string.edit))) {
				operatorLayout.setVisibility(View.VISIBLE);
				editButton.setText(getResources()
						.getString(R.string.cancel));
				adapter.setSelectMode(true);
				inEditMode = true;
			} else {
				operatorLayout.setVisibility(View.GONE);
				editButton.setText(getResources()
						.getString(R.string.edit));
				adapter.setSelectMode(false);
				inEditMode = false;
			}
			
			// The loader restarts with the new mode so onCreateLoader can switch between the full
			// query and the status-filtered one. The selection is cleared in both directions.
			Bundle args = new Bundle();
			args.putBoolean("isInEdit", inEditMode);
			getSupportLoaderManager().restartLoader(12593, args, this);
			adapter.clearSelection();
			adapter.notifyDataSetChanged();

			break;
		case R.id.file_forward:
			ArrayList<OfflineFile> files = new ArrayList<OfflineFile>();
			 
			// Each selected bid is resolved to its OfflineFile through the DAO, and forward type 5
			// is passed on unchanged.
			for(String bid :adapter.getSelectedBids()){
				files.add(OfflineFileDao.getInstance(this).getFileByBid(bid));
			}
			forwardFiles(files, 5);
			adapter.clearSelection();
			adapter.notifyDataSetChanged();
			// The selection was just cleared, so both actions are disabled to match.
			setForwardEnabled(false);
			setDeleteEnabled(false);
			break;
		case R.id.file_delete:
			List<ArchiveMessage> mAchiveList = new ArrayList<ArchiveMessage>();
			ArchiveMessage archiveMessage;
			for(String bid :adapter.getSelectedBids()){
				archiveMessage = new ArchiveMessage();
				archiveMessage.setDelLocalFile(false);
				archiveMessage.setWith(participantJid);
				// The file id is read before deleteByBid removes the row, because the id lookup
				// goes through the same DAO.
				archiveMessage.setId(OfflineFileDao.getInstance(this).getFileIdByBid(bid));
				// A peer containing "@jeconference" yields the type "chatRoomSharedFile", and any
				// other peer yields "offlineFile".
				archiveMessage.setType(participantJid.contains("@jeconference")?"chatRoomSharedFile":"offlineFile");
			    // The local row and chat message are removed right away, so they stay deleted even
			    // if the remote call below fails.
			    OfflineFileDao.getInstance(this).deleteByBid(bid);
			    BaseMessageHelper.getInstance(this).removeMessage(bid , participantJid);
				mAchiveList.add(archiveMessage);
			}
			adapter.clearSelection();
	        adapter.notifyDataSetChanged(); 
	        setForwardEnabled(false);
			setDeleteEnabled(false);
	        // All collected archive entries go to the service in one call; a RemoteException is
	        // only printed.
	        try {
				coreService.getRichMessageManager()
						.delSingleArchiveMessageList(mAchiveList);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns the bare XMPP user reported by the service's connection, or "" when the remote call
	 * throws.
	 */
	public String getBareJid() {
		String bareJid = "";
		try {
			bareJid = coreService.getXmppConnection().getBareXmppUser();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return bareJid;
	}

	public void forwardFiles( ArrayList<OfflineFile> offlineFiles, int forwardType  ) {

		// A forwardType of -1 does nothing. Any other value opens ForwardMemberActivity with the
		// current peer as ignore_jid, the type, forward_from 3 and the files, then marks
		// editOnResume.
		if (forwardType != -1) {
			Intent intent = new Intent(this, ForwardMemberActivity.class);
			intent.putExtra("ignore_jid",
					participantJid);
			intent.putExtra("forward_type",
					forwardType);
			intent.putExtra("forward_from",
					3);
			intent.putParcelableArrayListExtra(
					"forward_offlines", offlineFiles);
 
			startActivity(intent);
			
			editOnResume=true;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle args) {
		// Without args, or with isInEdit false, the selection stays empty and falls back to
		// "peer=?" below.
		String selection = "";
		String selectionArgs[] = null;

		if (args != null) {
			boolean isInEdit = args.getBoolean("isInEdit");

			if (isInEdit) {

				// In edit mode, rows with the listed status values are excluded, so only the
				// remaining rows are offered for selection.
				selection = "peer=? and status != 3 and status != 5 and status != 6 and status !=7 and status !=7 and status !=10";

				selectionArgs = new String[] { this.participantJid };
			}
		}

		if (TextUtils.isEmpty(selection)) {
			selection = "peer=?";
			selectionArgs = new String[] { this.participantJid };

		}

		// Sorted by timestamp descending, so the newest file comes first.
		return new CursorLoader(this, OfflineFiles.CONTENT_URI, FILE_PROJECTION,
				selection, selectionArgs, "timestamp DESC");
	}

	/**
	 * Keeps the cursor, switches between the list and the empty tips, and attaches the adapter on
	 * the first load.
	 */
	public void bindCursor(Loader<Cursor> loader, Cursor cursor) {
		this.cursor = cursor;

		// The empty view shows only outside edit mode. With zero rows while editing, the list and
		// edit button stay up so the user can still cancel.
		if (this.cursor.getCount() <= 0 && !inEditMode) {
			editButton.setVisibility(View.GONE);
			fileListView.setVisibility(View.GONE);

			operatorLayout.setVisibility(View.GONE);

			emptyTipsImage.setVisibility(View.VISIBLE);
			emptyTextView.setVisibility(View.VISIBLE);
		} else {
			editButton.setVisibility(View.VISIBLE);
			fileListView.setVisibility(View.VISIBLE);

			emptyTipsImage.setVisibility(View.GONE);
			emptyTextView.setVisibility(View.GONE);
		}

		if (adapter == null) {

			// The adapter is created once with the first cursor, and with the peer and coreService
			// as they are at that moment; later loads only swap cursors.
			adapter = new FileManagementAdapter(FileManagementActivity.this,
					cursor, FILE_PROJECTION, participantJid, coreService);

			fileListView.setAdapter(adapter);

			fileListView.setSelection(0);
		}

		adapter.swapCursor(this.cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (adapter != null) {
			// Drops the adapter's cursor when the loader resets, so a released cursor is not read.
			adapter.swapCursor(null);
		}
	}

	/**
	 * Initialized with the instance, so it exists before onCreate binds with it; the same object
	 * is passed to unbindService.
	 */
	private final ServiceConnection serviceConnection = new FileManagementServiceConnection(
			this);
	private boolean serviceBound = false;

}
