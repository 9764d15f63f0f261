package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

/**
 * Tenement rows from a cursor with tid, name and icon columns (the pick and forward screens). The
 * cursor comes from a loader through changeCursor; a row click reads "tid" from it.
 */
public class TenementAdapter extends CursorAdapter {

	private final FragmentActivity activity;
	private final ICoreService coreService;

	/**
	 * flags are CursorAdapter flags; the loader owns the cursor, so no requery is needed.
	 */
	public TenementAdapter(FragmentActivity activity, ICoreService coreService, int flags) {
		super(activity, null, flags);
		this.activity = activity;
		this.coreService = coreService;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		View view = LayoutInflater.from(context).inflate(R.layout.contact_item, viewGroup, false);
		TenementViewHolder holder = new TenementViewHolder(this);
		holder.nameText = (TextView) view.findViewById(R.id.name);
		holder.avatar = (CircleImageView) view.findViewById(R.id.avatarView);
		holder.statusIcon = (ImageView) view.findViewById(R.id.new_msg_icon);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TenementViewHolder holder = (TenementViewHolder) view.getTag();
		String tid = cursor.getString(cursor.getColumnIndex("tid"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		String icon = cursor.getString(cursor.getColumnIndex("icon"));
		if (TextUtils.isEmpty(name)) {
			name = tid;
		}
		holder.nameText.setText(name);
		holder.statusIcon.setVisibility(View.GONE);

		// The letter avatar stands until the tenement icon has loaded.
		Drawable avatarDrawable = AvatarUtils.getAvatarDrawable(activity, tid, name);
		GlideImageLoader.loadCircleImage(activity, holder.avatar, avatarDrawable, icon);
	}
}
