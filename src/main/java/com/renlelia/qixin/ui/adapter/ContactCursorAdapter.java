/*
 * Binds contact rows from a cursor into org_contact_list_item views, in one of two modes chosen by
 * setListType. In "public_account" mode it reads name, jid and description and shows a fixed
 * notice bitmap. In any other mode it reads jid, name (falling back to workCell), position and
 * avatar_url, then loads the avatar through Glide over a placeholder built from jid and name. The
 * adapter starts with no cursor, so rows appear only after one is supplied.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.DefaultImages;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

public class ContactCursorAdapter extends CursorAdapter implements AdapterView.OnItemClickListener {
	private static final String TAG = ContactCursorAdapter.class.getSimpleName();
	private boolean titleEnabled, avatarEnabled;
	/**
	 * Holds only the holder of the view bound most recently; every bindView overwrites it.
	 */
	private ContactViewHolder currentHolder;
	private AdapterView.OnItemClickListener itemClickListener;
	private String listType = "";
	private Context context;
	protected ICoreService coreService;

	public ContactCursorAdapter(Context context, ICoreService coreService) {
		// Flags 0 turns off auto-requery and content observation, so data changes show only when a
		// new cursor is swapped in.
		super(context, null, 0);
		this.context = context;
		this.coreService = coreService;
		titleEnabled = true;
		avatarEnabled = true;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		currentHolder = (ContactViewHolder) view.getTag();
		String title = "",jid,name,avatar_url = "";
		if(!TextUtils.isEmpty(listType) && listType.equals("public_account")){// 公告号
			name = cursor.getString(cursor.getColumnIndex("name"));
			jid = cursor.getString(cursor.getColumnIndex("jid"));
			title = cursor.getString(cursor.getColumnIndex("description"));
			cursor.getString(cursor.getColumnIndex("avatarid"));
			currentHolder.avatarView.setCharacterview(false);
			currentHolder.avatarView.setImageBitmap(DefaultImages.getNoticeBitmap(currentHolder.avatarView
					.getContext()));
		}else {
			jid = cursor.getString(cursor.getColumnIndex("jid"));
			name = cursor.getString(cursor.getColumnIndex("name"));
			// A contact with an empty name shows its workCell value instead.
			if (TextUtils.isEmpty(name)){
				name = cursor.getString(cursor.getColumnIndex("workCell"));
			}
			title = cursor.getString(cursor.getColumnIndex("position"));
			avatar_url = cursor.getString(cursor.getColumnIndex("avatar_url"));
		}

		{
			currentHolder.nameView.setText(name);
			currentHolder.titleView.setText(title);
		}

		// Skipped in public-account mode, where the notice bitmap is already set and no avatar_url
		// was read.
		if (TextUtils.isEmpty(listType) || !listType.equals("public_account")) {
			Drawable drawable = AvatarUtils.getAvatarDrawable(this.context, jid, name);
			GlideImageLoader.loadImage(this.context,currentHolder.avatarView,drawable,avatar_url);
		}
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(this.context);
		View v = inflater.inflate(R.layout.org_contact_list_item, null);
		ContactViewHolder holder = new ContactViewHolder(this);
		holder.nameView = (TextView) v.findViewById(R.id.name);
		holder.titleView = (TextView) v.findViewById(R.id.title);
		holder.avatarView = (CircleImageView) v.findViewById(R.id.avatar_view);
		holder.dividerView = v.findViewById(R.id.contact_divider);
		// The divider is hidden at creation, and bindView never shows it again.
		holder.dividerView.setVisibility(View.GONE);
		v.setTag(holder);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Forwards the click only when itemClickListener is non-null.
		if (itemClickListener != null)
			itemClickListener.onItemClick(parent, view, position, id);
	}

	public void setListType(String listType) {
		this.listType = listType;
	}

}
