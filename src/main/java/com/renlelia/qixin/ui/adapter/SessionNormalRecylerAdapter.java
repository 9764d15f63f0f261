package com.renlelia.qixin.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlelia.qixin.model.session.SessionBaseInfo;
import com.renlelia.xyjt.R;

import java.util.List;

/**
 * Recent conversations list of SessionFragment. Rows come from SessionCursorLoader as
 * SessionBaseInfo; each row view is tagged with its SessionBaseInfo, so the click and long-click
 * listeners read the session from view.getTag().
 */
public class SessionNormalRecylerAdapter extends RecyclerView.Adapter<SessionNormalRecylerAdapter$SessionViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    final FragmentActivity activity;
    private List<SessionBaseInfo> items;
    private ItemActionListener clickListener;
    private ItemSelectListener longClickListener;

    public SessionNormalRecylerAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setOnItemClickListener(ItemActionListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(ItemSelectListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Shows list and empties the list it replaces (the loader's previous result). null empties the
     * adapter; the same list again changes nothing.
     */
    public void replaceItems(List<SessionBaseInfo> list) {
        if (list == items) {
            return;
        }
        List<SessionBaseInfo> lastItems = items;
        items = list;
        notifyDataSetChanged();
        if (lastItems != null) {
            lastItems.clear();
        }
    }

    public SessionBaseInfo getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    /**
     * The name shown for a session, by kind of participant (the same tests as the row click):
     * group chat subject, public account name, verification or system messages, tenement name,
     * application name, contact nickname; else the name stored with the session.
     */
    public String getSessionName(SessionBaseInfo info) {
        String participant = info.participant == null ? "" : info.participant;
        String name = null;
        if (participant.contains("conference")) {
            name = info.chatRoomName;
        } else if (participant.contains("@jepublic")) {
            name = info.extraText2;
        } else if (participant.equals("verfication_message")) {
            name = activity.getString(R.string.session_validate_message);
        } else if (participant.equals("system_message")) {
            name = activity.getString(R.string.session_system_message);
        } else if (!TextUtils.isEmpty(info.existTenement)) {
            name = info.tenementName;
        } else if (participant.contains("@jeapp")) {
            name = info.extraText3;
        } else if (participant.contains("@")) {
            name = info.personalName;
        }
        if (TextUtils.isEmpty(name)) {
            name = info.participantName;
        }
        if (TextUtils.isEmpty(name)) {
            name = activity.getString(R.string.unknown_name);
        }
        return name;
    }

    @Override
    public SessionNormalRecylerAdapter$SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_session_item, parent, false);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new SessionNormalRecylerAdapter$SessionViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(SessionNormalRecylerAdapter$SessionViewHolder holder, int position) {
        SessionBaseInfo info = items.get(position);
        holder.itemView.setTag(info);
        holder.bind(info);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return items != null ? items.get(position).rowId : RecyclerView.NO_ID;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onAction(view, view.getTag());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (longClickListener != null) {
            longClickListener.onSelect(view, view.getTag());
            return true;
        }
        return false;
    }
}
