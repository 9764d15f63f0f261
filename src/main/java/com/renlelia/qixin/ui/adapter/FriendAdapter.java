/*
 * Binds a contacts cursor to rows showing a name and a circular character avatar. newView inflates
 * the contact item, attaches a holder and stores the context; bindView reads name, jid and avatar
 * URL from the cursor. The name falls back to the work cell number.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

public class FriendAdapter extends CursorAdapter{

	private static final String TAG =  FriendAdapter.class.getSimpleName();
	/**
	 * Assigned in newView and used by bindView, so a row must be created before any bind runs.
	 */
	private Context context;

	  

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		FriendViewHolder holder = (FriendViewHolder) view.getTag();
		String name = cursor.getString(cursor.getColumnIndex("name"));
		if(TextUtils.isEmpty(name)) {
			name = cursor.getString(cursor.getColumnIndex("workCell"));
		}
		String jid = cursor.getString(cursor.getColumnIndex("jid"));
		holder.name.setText(name);
		holder.statusIcon.setVisibility(View.GONE);
		
		// The avatar is set up as a character view: background chosen from the jid, title text
		// from the displayed name.
		holder.avatar.setBackgroundColor(jid);
		holder.avatar.setCharacterview(true);
		holder.avatar.setTitleText(name);
		
		String avatarUrl = cursor.getString(cursor.getColumnIndex("avatar_url"));
		// The generated drawable and the cursor's avatar URL are both handed to GlideImageLoader
		// for the circular avatar.
		Drawable avatarDrawable = AvatarUtils.createAvatarDrawable(this.context, false, jid, name);
		
		GlideImageLoader.loadCircleImage(this.context, holder.avatar, avatarDrawable, avatarUrl);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View view = inflater.inflate(R.layout.contact_item, null);
		FriendViewHolder holder = new FriendViewHolder(this);

		holder.name = (TextView) view.findViewById(R.id.name);
		holder.avatar = (CircleImageView) view.findViewById(R.id.avatarView);
		holder.statusIcon = (ImageView) view.findViewById(R.id.new_msg_icon);
		 
		view.setTag(holder);

		return view;
	}
	 

	/**
	 * Built with a null context and cursor; the adapter shows nothing until a cursor is swapped
	 * in.
	 */
	protected FriendAdapter() {
		super(null, null);
	}
}
