/*
 * Shows search results for InviteFriendActivityQyy, one row per SearchContact with a name, a
 * description and an add button. Rows are recycled through a SearchContactViewHolder kept in each
 * view's tag. A contact whose user ID already has a stored vcard gets a disabled "added" button.
 * Otherwise the button checks the XMPP connection and starts AddFriendsTask2 for that single user
 * ID, showing a toast instead when offline.
 */
package com.renlelia.qixin.ui;

import android.app.Activity;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.providers.VcardStore;
import com.renlelia.qixin.service.SearchContact;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.xyjt.R;

import java.util.Collections;
import java.util.List;

public class SearchContactAdapter extends BaseAdapter {
    private Activity activity ;
    /**
     * Kept as given, not copied, so changes to the caller's list show up after
     * notifyDataSetChanged.
     */
    private List<SearchContact> contacts ;
    ICoreService coreService ;
    private final InviteFriendActivityQyy owner;
    /**
     * owner shows toasts and runs the add task, while activity supplies the inflater and
     * resources; the raw List must hold SearchContact items, since getView reads them as such.
     */
    public SearchContactAdapter(InviteFriendActivityQyy owner, Activity activity, List contacts, ICoreService coreService) {
        super();
        this.owner = owner;
        this.activity = activity ;
        this.contacts = contacts ;
        this.coreService = coreService ;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so items are identified by position only.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = activity.getLayoutInflater();
        SearchContactViewHolder holder = null ;
        View view = null ;

        /**
         * 判断convertView是否等于null，如果等于null直接去inflater布局，如果不为null直接从缓存中获取。
         */
        if(convertView == null){
            holder = new SearchContactViewHolder(this) ;
            // Inflating with a null parent drops the root layout parameters from the item XML.
            view = inflater.inflate(R.layout.invite_localcontact_list_item, null) ;

            holder.nameView = (TextView)view.findViewById(R.id.localcontact_name);
            holder.numberView = (TextView)view.findViewById(R.id.localcontact_num);
            holder.addButton = (Button) view.findViewById(R.id.localcontact_add_btn);

            view.setTag(holder);
        }else{
            view = convertView ;
            holder = (SearchContactViewHolder) view.getTag() ;
        }

        final SearchContact c = contacts.get(position) ;

        holder.nameView.setText(c.getName());
        holder.numberView.setText(c.getDescription());

        // Both branches set text, enabled state, color and background, so a recycled row never
        // keeps the previous contact's button state.
        if (!VcardStore.getInstance(activity).hasVcard(c.getUserId())) {
            holder.addButton.setText(activity.getResources().getString(R.string.str_buttonadd));
            holder.addButton.setEnabled(true);
            holder.addButton.setTextColor(activity.getResources().getColor(R.color.white));
            holder.addButton.setBackgroundResource(R.drawable.button_bottle_green);
        } else {
            holder.addButton.setText(activity.getResources().getString(R.string.conf_pick_added_members));
            holder.addButton.setEnabled(false);
            holder.addButton.setTextColor(activity.getResources().getColor(R.color.edit_hint_color));
            holder.addButton.setBackgroundResource(R.drawable.transparent_drawable);
        }

        /**
         * 添加按钮
         */
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //网络检测
                try {
                    // If the connection check itself throws, the request is still sent.
                    if (!coreService.getXmppConnection().isConnected()) {
                        Toast.makeText(owner, owner.getResources().getString(R.string.network_wrong), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // c is final per bind, so each listener adds the contact bound at this position;
                // rebinding a recycled row replaces the listener.
                new AddFriendsTask2(owner).execute(Collections.singletonList(c.getUserId()));
            }
        });
        return view;
    }
}
