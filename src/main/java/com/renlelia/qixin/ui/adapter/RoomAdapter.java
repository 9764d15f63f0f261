/*
 * Shows group chat rooms from a database cursor, with each row giving the room subject, its
 * description and an avatar. The cursor is provided through the base class's cursor swap, since
 * the constructor passes null. Each row's view is tagged with the cursor. The base adapter's click
 * handlers pass a view's tag on to their listeners.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

public class RoomAdapter extends RecyclerViewCursorAdapter<RoomAdapter.ViewHolder> {

    private static final String logTag = RoomAdapter.class.getSimpleName();
    private ICoreService coreService;
    private Context context;

    public RoomAdapter(Context context, ICoreService coreService) {
        super(context, null);
        this.context = context;
        this.coreService = coreService;
    }

    @Override
    public void bindView(ViewHolder viewHolder, Cursor cursor) {
        String jid = cursor.getString(cursor.getColumnIndex("jid"));
        String subject = cursor.getString(cursor.getColumnIndex("subject"));
        String avatar = cursor.getString(cursor.getColumnIndex("avatar_url"));
        String desc = cursor.getString(cursor.getColumnIndex("description"));
        viewHolder.subject.setText(subject);
        // The tag is the adapter's shared cursor object, not a copy of this row. Later binds move
        // that cursor to other positions.
        viewHolder.itemView.setTag(cursor);
        viewHolder.description.setText(desc);
        Drawable groupDrawable = context.getResources().getDrawable(R.drawable.default_room_img);
        // default_room_img is the default image while the avatar_url from the row loads.
        GlideImageLoader.loadImage(this.context, viewHolder.avatar, groupDrawable, avatar);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_list_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Static holder that caches the subject, description and avatar views of a room_list_item row,
     * so binds skip repeated findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView subject;
        public TextView description;
        public CircleImageView avatar;

        public ViewHolder(View view) {
            super(view);
            subject = (TextView) view.findViewById(R.id.room_subject);
            description = (TextView) view.findViewById(R.id.room_desc);
            avatar = (CircleImageView) view.findViewById(R.id.room_avatar);
        }

    }

}
