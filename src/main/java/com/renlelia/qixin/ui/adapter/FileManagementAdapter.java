/*
 * Binds rows from a cursor of file transfers into list items for FileManagementActivity. getView
 * positions the cursor and builds or reuses a FileViewHolder. bindHolder turns the row into an
 * OfflineFile and passes it to bindRemoteFile and bindLocalFile; only the binder matching isLocal
 * acts. That binder sets text, icon, progress and checkbox state, then uses the status to pick the
 * button label and one numbered listener. The listeners share selectedBids, activity and
 * offlineTransfer; offlineTransfer is fetched once in the constructor by transferId.
 */
package com.renlelia.qixin.ui.adapter;

import android.database.Cursor;
import android.os.RemoteException;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelia.qixin.filemanage.FileOpener;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IOfflineTransfer;
import com.renlelia.qixin.ui.FileManagementActivity;
import com.renlelia.qixin.ui.widget.NumberProgressBar;
import com.renlelia.qixin.ui.widget.NumberProgressBar.ProgressTextVisibility;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.qixin.utils.DateUtils;
import com.renlelia.xyjt.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

public class FileManagementAdapter extends SimpleCursorAdapter {

	private static final String TAG = FileManagementAdapter.class.getSimpleName();

	/**
	 * These are the two timestamp layouts readOfflineFile accepts: one with milliseconds after a
	 * colon, one ending at seconds. Both are fixed to Locale.ENGLISH rather than the device
	 * default.
	 */
	DateFormat millisDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS", Locale.ENGLISH);
	DateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);

	/**
	 * When true, rows show the checkbox, hide the action button, and hide progress bars that would
	 * otherwise be visible. It is only read during binding, so a change appears once rows are
	 * bound again.
	 */
	private boolean selectMode = false;

	/**
	 * Holds the bids of checked rows. It is package-visible so the numbered listeners can edit it,
	 * and as a set it holds each bid at most once.
	 */
	HashSet<String> selectedBids;
	/**
	 * Holds the row with the latest timestamp among all rows passed through bindHolder so far.
	 */
	private OfflineFile latestFile = null;
	FileManagementActivity activity;
	String transferId;
	private ICoreService coreService = null;
	/**
	 * Remains null if getTransfer throws in the constructor.
	 */
	IOfflineTransfer offlineTransfer;

	public FileManagementAdapter(FileManagementActivity activity, Cursor c, String[] from, String transferId, ICoreService coreService) {
		// Layout id 0 and null target ids are passed because getView inflates and fills its own
		// layout.
		super(activity, 0, c, from, null);
		this.activity = activity;
		this.transferId = transferId;
		this.coreService = coreService;
		try {
			// A RemoteException is printed and leaves offlineTransfer unset. selectedBids is
			// created afterwards either way.
			offlineTransfer = this.coreService.getOfflineTransferManager().getTransfer(this.transferId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		selectedBids = new HashSet<String>();
	}

	public void setSelectMode(boolean flag) {
		selectMode = flag;
	}

	/**
	 * Returns the live set, not a copy, so callers share the selection that the checkbox listeners
	 * edit.
	 */
	public HashSet<String> getSelectedBids() {
		return selectedBids;
	}

	/**
	 * Clears the set only. The checkboxes and the activity's buttons keep their current state
	 * until rows are bound again.
	 */
	public void clearSelection() {
		selectedBids.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Cursor mCursor = this.getCursor();
		// This must run before bindHolder, because readOfflineFile reads whichever row the cursor
		// is on.
		mCursor.moveToPosition(position);

		FileViewHolder holder = null;

		// A recycled view already carries its holder as its tag, so findViewById runs only once
		// per inflated item.
		if (convertView == null) {

			holder = new FileViewHolder(this);
			convertView = LayoutInflater.from(activity).inflate(R.layout.file_management_child_item, null);

			holder.progressBar = (NumberProgressBar) convertView.findViewById(R.id.custom_progress);
			holder.title = (TextView) convertView.findViewById(R.id.file_name);
			holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
			holder.size = (TextView) convertView.findViewById(R.id.transfer_size);
			holder.time = (TextView) convertView.findViewById(R.id.transfer_name);
			holder.status = (TextView) convertView.findViewById(R.id.transfer_date);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.file_checkBox);
			holder.actionButton = (Button) convertView.findViewById(R.id.file_operation_button);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.balloon);

			convertView.setTag(holder);
		} else {
			holder = (FileViewHolder) convertView.getTag();
		}

		bindHolder(holder, mCursor);

		return convertView;
	}

	public void bindHolder(final FileViewHolder holder, final Cursor cursor) {
		// Both binders receive the same OfflineFile; each returns at once unless isLocal matches,
		// so exactly one of them binds the row.
		final OfflineFile offlineFile = readOfflineFile(cursor);

		bindRemoteFile(holder, offlineFile);

		bindLocalFile(holder, offlineFile);

		// Keeps the later of the two by getTime. For example, 1000 ms against 2000 ms moves
		// latestFile to the 2000 row, while equal times keep the row bound first.
		if (latestFile == null) {
			latestFile = offlineFile;
		} else {
			if (latestFile.getTimeStamp().getTime() < offlineFile.getTimeStamp().getTime()) {
				latestFile = offlineFile;
			}
		}

		// Forward is set again on every bind, using the same rule as the checkbox listeners:
		// enabled only while the selection is non-empty.
		activity.setForwardEnabled(selectedBids.size() != 0);
	}

	/**
	 * Scans selectedBids with equals and checks the box on the first match, otherwise unchecks it.
	 * This way a reused checkbox never keeps the previous row's state.
	 */
	public void setCheckedByBid(CheckBox box, String bid) {
		Iterator<String> iter = selectedBids.iterator();
		while (iter.hasNext()) {
			String tempBid = iter.next();
			if (tempBid.equals(bid)) {
				box.setChecked(true);
				return;
			}
		}
		box.setChecked(false);
	}

	private void bindRemoteFile(final FileViewHolder holder, final OfflineFile offlineFile) {
		if (!offlineFile.isLocal()) { // 远程文件

			String title = offlineFile.getFilename();
			holder.title.setText(title);
			holder.icon.setImageResource(FileOpener.getFileIconRes(activity, title));

			// progress is a fraction, scaled by 100 and truncated; for example, 0.375 becomes 37.
			int progressPercent = (int) ((offlineFile.getProgress() * 100D));
			long filesize = offlineFile.getFilesize();
			holder.size.setText(FileOpener.formatSize(filesize));

			String peer = offlineFile.getPeer();
			// For conference peers the nickname is looked up by senderId instead of peer. A
			// non-empty senderName overrides both.
			if (peer.contains("@jeconference")) {
				peer = offlineFile.getSenderId();
			}
			if (!TextUtils.isEmpty(offlineFile.getSenderName())) {
				holder.time.setText(offlineFile.getSenderName());
			} else {
				holder.time.setText(VcardHelper.getInstance(activity).getNickName(peer));
			}

			holder.status.setText(DateUtils.formatTimeStamp(activity, offlineFile.getTimeStamp()));
			holder.progressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
			holder.progressBar.setProgress(progressPercent);

			holder.icon.setVisibility(View.VISIBLE);
			// The tag lets listeners that call view.getTag() find this row's OfflineFile.
			holder.actionButton.setTag(offlineFile);
			holder.checkBox.setTag(offlineFile);
			if (selectMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.actionButton.setVisibility(View.GONE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
				holder.actionButton.setVisibility(View.VISIBLE);
			}
			// The listener is attached before setCheckedByBid, so a programmatic check change
			// fires it with this row's file. It then adds a bid already present or removes an
			// absent one, leaving the set unchanged, but it still refreshes the activity's
			// buttons.
			holder.checkBox.setOnCheckedChangeListener(new FileManagementAdapter$1(this, offlineFile));
			setCheckedByBid(holder.checkBox, offlineFile.getBid());

			// The default branch sets nothing, so statuses not listed keep whatever label and
			// listener a recycled holder already had.
			switch (offlineFile.getStatus()) {
			case 1:
				holder.progressBar.setVisibility(View.GONE);
				holder.actionButton.setText(R.string.file_down);
				holder.actionButton.setOnClickListener(new FileManagementAdapter$7(this, holder));
				break;
			case 3:
				// Here the progress bar follows selectMode, while statuses 1, 4, 5 and 7 always
				// hide it.
				holder.progressBar.setVisibility(selectMode? View.GONE : View.VISIBLE);
				holder.size.setText(FileOpener.formatSize(filesize));
				holder.actionButton.setText(R.string.pause);
				holder.actionButton.setOnClickListener(new FileManagementAdapter$8(this, holder));

				break;
			case 4:
				holder.icon.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				holder.actionButton.setText(R.string.file_check);
				holder.actionButton.setOnClickListener(new FileManagementAdapter$12(this));
				break;
			case 5:
			case 7:
				holder.progressBar.setVisibility(View.GONE);
				holder.icon.setVisibility(View.VISIBLE);
				holder.actionButton.setText(R.string.canceled);
				holder.actionButton.setOnClickListener(new FileManagementAdapter$11(this));
				break;
			case 10:
				holder.progressBar.setVisibility(selectMode? View.GONE : View.VISIBLE);
				holder.size.setText(FileOpener.formatSize(filesize));
				holder.actionButton.setText(R.string.go_on);
				// filesize is passed along so $9 can restore the size text when the transfer
				// resumes.
				holder.actionButton.setOnClickListener(new FileManagementAdapter$9(this, holder, filesize));
				break;
			case 6:
			case 9:
				holder.progressBar.setVisibility(selectMode? View.GONE : View.VISIBLE);
				holder.actionButton.setText(R.string.go_on);
				holder.actionButton.setOnClickListener(new FileManagementAdapter$10(this));
				break;
			default:
				break;
			}
		}
	}

	private void bindLocalFile(final FileViewHolder holder, final OfflineFile offlineFile) {
		if (offlineFile.isLocal()) { // 本地文件
			String title = offlineFile.getFilename();
			holder.title.setText(title);
			holder.icon.setImageResource(FileOpener.getFileIconRes(activity, title));

			// This uses the same truncation as remote rows; for example, 0.999 shows as 99.
			int progressPercent = (int) (offlineFile.getProgress() * 100);
			holder.progressBar.setProgress(progressPercent);
			holder.progressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);

			final long filesize = offlineFile.getFilesize();
			long transferredSize = (long) (offlineFile.getProgress() * filesize);
			holder.size.setText(FileOpener.formatSize(filesize));

			// Local rows fall back to the nickname for the activity's own bare JID, not the row's
			// peer.
			String peer = activity.getBareJid();
			if (!TextUtils.isEmpty(offlineFile.getSenderName())) {
				holder.time.setText(offlineFile.getSenderName());
			} else {
				holder.time.setText(VcardHelper.getInstance(activity).getNickName(peer));
			}

			holder.status.setText(DateUtils.formatTimeStamp(activity, offlineFile.getTimeStamp()));

			holder.actionButton.setTag(offlineFile);
			if (selectMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.actionButton.setVisibility(View.GONE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
				holder.actionButton.setVisibility(View.VISIBLE);
			}

			holder.checkBox.setOnCheckedChangeListener(new FileManagementAdapter$13(this, offlineFile));
			setCheckedByBid(holder.checkBox, offlineFile.getBid());

			// Status 10 has no case here, so a local row in that state keeps the button a recycled
			// holder already had.
			switch (offlineFile.getStatus()) {
			case 1:
				// Direction codeTwo takes the branch marked as receiving.
				if (offlineFile.getDirection() == AppConstants.codeTwo) { // 接收
					holder.progressBar.setVisibility(View.GONE);
					holder.actionButton.setText(R.string.file_down);
					holder.actionButton.setOnClickListener(new FileManagementAdapter$14(this, holder));
				} else { // 发送
					holder.progressBar.setVisibility(View.GONE);
					holder.size.setText(FileOpener.formatSize(filesize));
					holder.actionButton.setText(R.string.file_check);
					holder.actionButton.setOnClickListener(new FileManagementAdapter$2(this));
				}
				break;
			case 3:
				holder.progressBar.setVisibility(selectMode? View.GONE : View.VISIBLE);
				holder.size.setText(FileOpener.formatSize(filesize));
				holder.actionButton.setText(R.string.cancel);
				holder.actionButton.setOnClickListener(new FileManagementAdapter$3(this));
				break;
			case 4:
				holder.progressBar.setVisibility(View.GONE);
				holder.icon.setVisibility(View.VISIBLE);
				holder.size.setText(FileOpener.formatSize(filesize));
				holder.actionButton.setText(R.string.file_check);
				holder.actionButton.setOnClickListener(new FileManagementAdapter$6(this));
				break;
			case 5:
				holder.icon.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				holder.size.setText(FileOpener.formatSize(filesize));
				holder.actionButton.setText(R.string.canceled);
				// This check replaces the text set on the line above. Any direction other than
				// codeTwo or codeZero counts as sending.
				if (offlineFile.getDirection() != AppConstants.codeTwo && offlineFile.getDirection() != AppConstants.codeZero) { // 发送
					holder.actionButton.setText(R.string.canceled);
				} else { // 接收
					holder.actionButton.setText(R.string.file_down);
				}
				holder.actionButton.setOnClickListener(new FileManagementAdapter$5(this, offlineFile));
				break;
			case 6:
			case 9:
				holder.size.setText(FileOpener.formatSize(filesize));
				holder.progressBar.setVisibility(View.GONE);
				holder.actionButton.setText(R.string.retry);
				holder.actionButton.setOnClickListener(new FileManagementAdapter$4(this, offlineFile));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads every column by name, so the cursor must carry all seventeen columns named below.
	 * islocal and iserror are true only when the stored value is exactly 1.
	 */
	private OfflineFile readOfflineFile(final Cursor cursor) {

		String oid = cursor.getString(cursor.getColumnIndex("oid"));
		String fileId = cursor.getString(cursor.getColumnIndex("fileid"));
		String filename = cursor.getString(cursor.getColumnIndex("filename"));
		String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
		String fileaddr = cursor.getString(cursor.getColumnIndex("fileaddr"));
		long filesize = cursor.getLong(cursor.getColumnIndex("filesize"));
		double progress = cursor.getDouble(cursor.getColumnIndex("progress"));
		String timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
		int status = cursor.getInt(cursor.getColumnIndex("status"));
		boolean islocal = 1 == cursor.getInt(cursor.getColumnIndex("islocal"));
		boolean iserror = 1 == cursor.getInt(cursor.getColumnIndex("iserror"));
		long transfersize = cursor.getLong(cursor.getColumnIndex("transfer_size"));
		String downloadUrl = cursor.getString(cursor.getColumnIndex("download_url"));
		String senderId = cursor.getString(cursor.getColumnIndex("senderId"));
		String senderName = cursor.getString(cursor.getColumnIndex("senderName"));
		String peer = cursor.getString(cursor.getColumnIndex("peer"));
		int direction = cursor.getInt(cursor.getColumnIndex("direction"));
		
		OfflineFile offlineFile = new OfflineFile(oid);
		offlineFile.setPeer(peer);
		offlineFile.setFileId(fileId);
		offlineFile.setFilename(filename);
		offlineFile.setFilepath(filepath);
		offlineFile.setFileaddr(fileaddr);
		offlineFile.setFilesize(filesize);
		offlineFile.setProgress(progress);
		offlineFile.setTransfersize(transfersize);
		offlineFile.setDownLoadUrl(downloadUrl);
		offlineFile.setSenderId(senderId);
		offlineFile.setSenderName(senderName);

		try {
			// A string that isSecondFormat accepts uses the seconds layout; any other non-null
			// string uses the millisecond layout. A null string or a ParseException leaves the
			// timestamp unset.
			if (timestamp != null && DateUtils.isSecondFormat(timestamp)) {
				offlineFile.setTimeStamp(dateTimeFormat.parse(timestamp));
			} else if (timestamp != null) {
				offlineFile.setTimeStamp(millisDateFormat.parse(timestamp));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		offlineFile.setStatus(status);
		offlineFile.setLocal(islocal);
		offlineFile.setError(iserror);
		offlineFile.setDirection(direction);
		offlineFile.setTransfersize(transfersize);

		return offlineFile;
	}
}
