package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.TaskExecutor;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

/**
 * Cursor-backed list of room members. bindView looks up the columns member_jid, nickname, role,
 * orgunit and avatar_url by name.
 */
public class MoreMemberRecylerAdapter extends RecyclerViewCursorAdapter<MoreMemberRecylerAdapter$ViewHolder> {
    final static String TAG = MoreMemberRecylerAdapter.class.getSimpleName();
    Context context;
    private final AbsListView.OnScrollListener scrollListener;
    private final boolean loadMore, enabled;
    ICoreService coreService;

    int role;


    /**
     * No cursor is passed to super, so the list is empty until a cursor is supplied.
     */
    public MoreMemberRecylerAdapter(Context context, ICoreService coreService) {
        super(context, null);
        this.context = context;
        this.coreService = coreService;
        scrollListener = null;
        loadMore = false;
        enabled = true;
    }

    @Override
    public void bindView(MoreMemberRecylerAdapter$ViewHolder view, Cursor cursor) {

        String jid = cursor.getString(cursor.getColumnIndex("member_jid"));
        String name = cursor.getString(cursor.getColumnIndex("nickname"));
        // This local role is the row member's role. The field this.role is the screen mode set
        // through setRole, and both are compared below.
        int role = cursor.getInt(cursor.getColumnIndex("role"));
        String orgUnit = cursor.getString(cursor.getColumnIndex("orgunit"));
        String avatarUrl = cursor.getString(cursor.getColumnIndex("avatar_url"));


        view.nameText.setText(TextUtils.isEmpty(name) ? context.getResources().getString(R.string.unknown_name) : name);
        view.orgUnitText.setText(orgUnit);
        // Member without a nickname yet: fetch a temporary vcard in the background
        if (view.nameText.getText().equals(context.getResources().getString(R.string.unknown_name))) {
            // A nickname that equals the placeholder text also triggers this. The request is
            // repeated on every bind of such a row.
            TaskExecutor.execute(new MoreMemberRecylerAdapter$1(this, jid));
        }
        // The fallback avatar is derived from the displayed text, so a member without a nickname
        // uses the placeholder name.
        Drawable drawable = AvatarUtils.getAvatarDrawable(context, jid, view.nameText.getText().toString());
        GlideImageLoader.loadImage(context,view.headImage,drawable,avatarUrl);
        if (role == 1) {
            view.adminText.setVisibility(View.VISIBLE);
        } else {
            view.adminText.setVisibility(View.GONE);
        }
        view.adminText.setText(context.getResources().getString(R.string.room_admin));

        // Holders are recycled, so visibility and listeners are set again on every bind.
        view.deleteButton.setVisibility(View.GONE);
        // Delete is offered only in codeThree mode, and only for members whose role is 0.
        if (this.role == AppConstants.codeThree && role == 0) {
            view.deleteButton.setVisibility(View.VISIBLE);
            view.deleteButton.setOnClickListener(new MoreMemberRecylerAdapter$2(this, jid));
        } else {
            view.deleteButton.setVisibility(View.GONE);
        }
        view.itemView.setOnClickListener(new MoreMemberRecylerAdapter$3(this, jid));

    }


    @Override
    public MoreMemberRecylerAdapter$ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.room_more_members_item_layout, null);
        return new MoreMemberRecylerAdapter$ViewHolder(itemView);
    }

    /**
     * Rebinds every row so the delete buttons and click actions follow the new mode.
     */
    public void setRole(int role) {
        this.role = role;
        notifyDataSetChanged();
    }
}
