/*
 * Binds contact rows from a cursor for the forward screen. newView inflates a row and stores a
 * ContactViewHolder as its tag. bindView reads the cursor's name, jid, avatar and workCell columns
 * into that holder. Each row then gets a RowClick that hands the row's jid and shown label to the
 * hosting ForwardMemberActivity. Avatars load through GlideImageLoader, with a default drawable
 * derived from the user's jid and name.
 */
package com.renlelia.qixin.ui.forwardmember;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.adapter.ContactCursorAdapter;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;
import com.renlelia.qixin.ui.ForwardMemberActivity;

class ForwardFriendAdapter extends ContactCursorAdapter {
	final ForwardFriendFragment fragment;
	private ContactViewHolder holder;
	private Context context;

	public ForwardFriendAdapter(ForwardFriendFragment fragment, Context context,ICoreService coreService) {
		super(context,coreService);
		this.fragment = fragment;
		this.context = context;
		this.coreService = coreService;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(this.context).inflate(R.layout.org_contact_list_item, null);

		final ContactViewHolder holder = new ContactViewHolder(this);

		holder.nameView = (TextView) fragment.findViewIn(view, R.id.name);

		// The cast requires the name view's parent in org_contact_list_item to be a
		// RelativeLayout; adding CENTER_VERTICAL centers the name vertically in the row.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.nameView.getLayoutParams();
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		holder.nameView.setLayoutParams(layoutParams);

		holder.titleView = (TextView) fragment.findViewIn(view, R.id.title);

		holder.avatarView = (CircleImageView) fragment.findViewIn(view, R.id.avatar_view);

		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		holder = (ContactViewHolder) view.getTag();

		String userName = cursor.getString(cursor.getColumnIndex("name"));
		String userJid = cursor.getString(cursor.getColumnIndex("jid"));
		String avatarId = cursor.getString(cursor.getColumnIndex("avatarid"));
		String avatarUrl = cursor.getString(cursor.getColumnIndex("avatar_url"));
		String userSex = cursor.getString(cursor.getColumnIndex("sex"));
		String title = cursor.getString(cursor.getColumnIndex("workCell"));

		// The label prefers the name column and falls back to workCell: with name empty and
		// workCell "Sales", the row shows "Sales" and a click forwards with "Sales" as the name.
		if (!TextUtils.isEmpty(userName)) {
			title = userName;
		}

		holder.nameView.setText(title);

		// The drawable built from jid and name is passed to the loader as the default image for
		// avatarUrl.
		Drawable defaultDrawable = AvatarUtils.getAvatarDrawable(this.context, userJid, userName);
		GlideImageLoader.loadImage(this.context, holder.avatarView, defaultDrawable, avatarUrl);


		// 重新绑定click事件，不然点击时会拿到之前的数据（上一个用户的数据）
		view.setOnClickListener(new RowClick(this, userJid, title));
	}

	static class RowClick implements View.OnClickListener {
		final String jid;
		final String userName;
		final ForwardFriendAdapter adapter;

		RowClick(ForwardFriendAdapter adapter, String jid, String userName) {
			super();
			this.adapter = adapter;
			this.jid = jid;
			this.userName = userName;
		}

		/**
		 * Assumes the row's context is a ForwardMemberActivity. The row is inflated from the
		 * adapter's context, so any other host makes this cast throw ClassCastException.
		 */
		@Override
		public void onClick(View v)
		{
			((ForwardMemberActivity) v.getContext()).forwardTo(this.jid, this.userName);
		}
	}
}
