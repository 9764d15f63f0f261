/*
 * Binds contact rows from a cursor. newView inflates a row and stores its views in a
 * ContactViewHolder4 kept in the view's tag. bindView reads the name, workCell, jid and avatar_url
 * columns to fill that holder, then loads the avatar. Each bound row gets a new
 * ContactClickListener that carries its jid and display name, so a click forwards that contact.
 */
package com.renlelia.qixin.ui.adapter;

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
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

public class ContactListAdapter extends ContactCursorAdapter {

    private Context context8;
    private ICoreService coreService2;

    private ContactViewHolder4 holder;

    public ContactListAdapter(Context context, ICoreService coreService) {
        super(context, coreService);

        context8 = context;
        coreService2 = coreService;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The field is overwritten on every bind, so it only refers to the row currently being
        // bound.
        holder = (ContactViewHolder4) view.getTag();
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String workCell = cursor.getString(cursor.getColumnIndex("workCell"));
        // A null or empty name falls back to workCell. For example, a row with an empty name and a
        // workCell value shows the workCell text.
        final String displayName = !TextUtils.isEmpty(name) ? name : workCell;
        final String jid = cursor.getString(cursor.getColumnIndex("jid"));
        final String url = cursor.getString(cursor.getColumnIndex("avatar_url"));

        holder.name.setText(displayName);

        // The placeholder is built from the raw name column, not from displayName, so it may get
        // an empty name when the row shows workCell.
        Drawable avatarDrawable = AvatarUtils.getAvatarDrawable(context8, jid, name);
        GlideImageLoader.loadImage(context8, holder.avatar, avatarDrawable, url);

        // A new listener is set on each bind because a recycled row must forward the contact it
        // now shows.
        view.setOnClickListener(new ContactClickListener(this, view, jid, displayName));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(context8).inflate(R.layout.org_contact_list_item, null);
        ContactViewHolder4 holder = new ContactViewHolder4(this);
        holder.name = (TextView) v.findViewById(R.id.name);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.name.getLayoutParams();
        // Centres the name vertically inside its RelativeLayout row.
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        holder.name.setLayoutParams(params);
        holder.title = (TextView) v.findViewById(R.id.title);
        holder.avatar = (CircleImageView) v.findViewById(R.id.avatar_view);
        v.setTag(holder);
        return v;
    }
}
