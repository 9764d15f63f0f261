/*
 * Lists forward targets from a database cursor, one row per participant, showing a name and a
 * circular avatar. Rows are inflated from the message-session layout with the preview container
 * and timestamp hidden. The adapter starts with no cursor, so a cursor must be supplied before
 * anything shows.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.ForwardMemberActivity;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

public class ForwardAdapter extends CursorAdapter {

	private ICoreService coreService;

	public ForwardAdapter(Context context) {
		super(context, null, 0);
		// mContext is the context passed to super, so this adapter can only be built with a
		// ForwardMemberActivity.
		coreService = ((ForwardMemberActivity)mContext).getCoreService();
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.message_session_item, null);

		ItemHolder2 holder = new ItemHolder2();
		holder.title = (TextView) view.findViewById(R.id.session_title);
		holder.icon = (ImageView) view.findViewById(R.id.session_participant_avatar);
		holder.subtitle = (TextView) view.findViewById(R.id.session_timestamp);
		holder.container = (RelativeLayout) view.findViewById(R.id.message_layout);
		// The session layout's preview area and timestamp are hidden because forwarding shows only
		// the name and avatar.
		holder.container.setVisibility(View.GONE);
		holder.subtitle.setVisibility(View.GONE);
		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		ItemHolder2 holder = (ItemHolder2) view.getTag();
		String participant = cursor.getString(cursor.getColumnIndex("participant"));
		String avatarUrl = cursor.getString(cursor.getColumnIndex("avatar_url"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		// The name falls back first to participant_name and then to a localized unknown-name
		// string, so the title is never empty.
		if (TextUtils.isEmpty(name)) {
			name = cursor.getString(cursor.getColumnIndex("participant_name"));
		}

		if (TextUtils.isEmpty(name)) {
			name = context.getResources().getString(R.string.unknown_name);
		}
		holder.title.setText(name);

		ImageView imageView = holder.icon;
		// A bitmap is generated from the participant and name, then handed with the cursor's
		// avatar URL to GlideImageLoader.
		Bitmap avatarBitmap = AvatarUtils.getAvatarBitmap(
				imageView.getContext(), participant, name);
		GlideImageLoader.loadCircleBitmap(imageView.getContext(), imageView, avatarBitmap, avatarUrl);

	}

}
