/*
 * Turns the rows of a ContactListModel into RecyclerView rows of three kinds: conference entries,
 * a divider, and call-history entries, with the kind chosen by the model's item type for each
 * position. The constructor keeps the fragment, its activity, the core service and a call flag in
 * static fields, and the static holder and listener classes read those fields when rows are bound
 * or clicked. Binding fetches the model item at a position and hands it to the holder built for
 * that type; recycling drops the row's click listener. Swapping the model's conference or call-log
 * list posts a full refresh to the main thread. Row and button clicks start calls, open call
 * details or open conference screens through intents and core-service calls.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.renlelia.qixin.model.contactlist.ContactListModel;
import com.renlelia.qixin.model.session.message.CallLogItem;
import com.renlelia.qixin.model.session.message.GroupSessionItem;
import com.renlelia.qixin.model.session.message.SingleSessionItem;
import com.renlelia.qixin.service.aidl.ICoreService;

import java.util.List;
import android.view.View;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.DefaultImages;
import com.renlelia.qixin.providers.CallLogManager;
import com.renlelia.qixin.providers.ConferenceDao;
import com.renlelia.qixin.service.Conference;
import com.renlelia.qixin.ui.ConfOperationActivity;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.ui.InCallActivity;
import com.renlelia.qixin.utils.CallActionUtils;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.PhoneUtils;
import org.jivesoftware.smack.util.StringUtils;
import com.renlelia.qixin.ui.dialog.ContextMenuDialog;
import com.renlelia.qixin.providers.CallLogDao;
import com.renlelia.qixin.ui.dialog.PairListener;
import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.ui.CallDetailsActivity;
import com.umeng.socialize.utils.Log;
import android.widget.Toast;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.fragment.PhoneFragment;
import com.renlelia.qixin.utils.VersionUtils;
import com.renlelia.qixin.model.session.message.ServiceSessionItem;

/**
 * Support multi-type items adapter for recyclerView
 */
public class MultipleCallLogsRecylerAdapter<T extends CallLogItem> extends RecyclerView.Adapter {

    /**
     * Log tag used by ConfListViewHolder.bind and JoinClick.
     */
    public static final String TAG = MultipleCallLogsRecylerAdapter.class.getSimpleName();
    /**
     * Static so the static nested holders can reach it; it is shared by every adapter instance, so
     * building a new adapter changes what the rows of all existing adapters use.
     */
    static Context activity;
    static ICoreService coreService;
    /**
     * Read only by InfoClick, and only for single-call rows whose contact has no nickname: true
     * starts the call through CallActionUtils, false falls back to PhoneUtils.makeCall.
     */
    static boolean canCall = false;
    /**
     * JoinClick casts this to PhoneFragment, so conference rows work only when the adapter was
     * built from that fragment.
     */
    static Fragment fragment;
    /**
     * Count, type and id lookups treat a null model as empty, but binding and both swap methods
     * read it without a check, so they need it set.
     */
    private ContactListModel dataSource;

    /**
     * The fragment must already be attached, because its activity is read here once and kept for
     * every later bind and click.
     */
    public MultipleCallLogsRecylerAdapter(Fragment fragment, ContactListModel dataSource, ICoreService service, boolean isCall){
        MultipleCallLogsRecylerAdapter.fragment = fragment;
        activity = MultipleCallLogsRecylerAdapter.fragment.getActivity();
        this.dataSource = dataSource;
        coreService = service;
        canCall = isCall;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter creates comes from
        // BaseCallLogViewHolder.createForType.
        bindCallLogViewHolder((BaseCallLogViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCallLogViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((BaseCallLogViewHolder) holder);
    }

    public BaseCallLogViewHolder createCallLogViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type reaches createForType's default branch and throws
        // IllegalArgumentException.
        return BaseCallLogViewHolder.createForType(parent, viewType);
    }

    public void bindCallLogViewHolder(BaseCallLogViewHolder holder, int position) {
        // The holder's bind takes a generic item, so the item class must match the holder made for
        // this position's type; for example, type 4 builds a CallHistoryViewHolder, which needs a
        // GroupSessionItem, or a ClassCastException is raised.
        CallLogItem item = dataSource.getItem(position);
        holder.bind(item, position);
    }

    public int getItemCount() {
        // With no model the count stays 0, so the list shows no rows.
        int count = 0;
        if (dataSource != null) {
            count = dataSource.getCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The default of 0 is kept only when there is no model, and then the count is 0, so
        // createForType never sees it.
        int type = super.getItemViewType(position);
        if (dataSource != null) {
            type = dataSource.getItemType(position);
        }
        return type;
    }

    public long getItemId(int position) {
        // Ids come from the model only when stable ids are enabled on this adapter; otherwise
        // every position reports -1, RecyclerView's NO_ID.
        long id = -1;
        if (hasStableIds() && dataSource != null) {
            id = dataSource.getItemId(position);
        }
        return id;
    }
    public void recycleViewHolder(BaseCallLogViewHolder holder) {
        // unbind runs after the superclass call and removes the row click listener, so a recycled
        // view cannot fire with the previous row's data.
        super.onViewRecycled(holder);
        holder.unbind();
    }

    /**
     * Puts the given list into the model and then empties the list it replaced. For example,
     * passing B while the model holds A stores B, posts a refresh and clears A. Passing the list
     * already held clears nothing.
     */
    public void clearConferences(List<SingleSessionItem> conference) {
        List<SingleSessionItem> swapConference = swapConferences(conference);
        if (swapConference != null) {
            swapConference.clear();
        }
    }

    /**
     * Works like clearConferences, but on the model's group item list.
     */
    public void clearCallLogs(List<GroupSessionItem> callLog) {
        List<GroupSessionItem> swapCallLog = swapCallLogs(callLog);
        if (swapCallLog != null) {
            swapCallLog.clear();
        }
    }

    // Returns the replaced list, or null when the list did not change.
    private List<SingleSessionItem> swapConferences(List<SingleSessionItem> newCursor) {
        // The lists are compared by reference, so a different list with the same contents still
        // counts as a change.
        List<SingleSessionItem> curItems = dataSource.getSpecialItems();
        if (newCursor == curItems) {
            curItems = null;
        } else {
            // A null list is still stored in the model, but no refresh is posted for it, so the
            // rows on screen stay as they were until some later refresh.
            dataSource.swapSpecialItems(newCursor);
            if (newCursor != null) {
                // notifyDataSetChanged must run on the main thread, so it is posted through a
                // main-looper Handler. This lets the swap be called from any thread, but the
                // refresh runs after this method returns.
                new Handler(Looper.getMainLooper()).post(new ConfListRefresh(this));
            }
        }
        return curItems;
    }

    // Returns the replaced list, or null when the list did not change.
    private List<GroupSessionItem> swapCallLogs(List<GroupSessionItem> newCursor) {
        // Same rules as swapConferences: the lists are compared by reference and the replaced list
        // is returned.
        List<GroupSessionItem> curItems = dataSource.getGroupItems();
        if (newCursor == curItems) {
            curItems = null;
        } else {
            dataSource.swapGroupItems(newCursor);
            if (newCursor != null) {
                // The full refresh is posted to the main thread for the same reason as in
                // swapConferences.
                new Handler(Looper.getMainLooper()).post(new CallLogRefresh(this));
            }
        }
        return curItems;
    }

    /**
     * Posted by swapConferences; it redraws the whole list, not only the conference rows.
     */
    static class ConfListRefresh implements Runnable {
        final MultipleCallLogsRecylerAdapter adapter;

        ConfListRefresh(MultipleCallLogsRecylerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posted by swapCallLogs; it does the same full refresh as ConfListRefresh.
     */
    static class CallLogRefresh implements Runnable {
        final MultipleCallLogsRecylerAdapter adapter;

        CallLogRefresh(MultipleCallLogsRecylerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Base for every row holder: createForType builds the right subclass for a view type, bind
     * fills a row from its model item, and unbind clears the row click listener. Row clicks reach
     * this class and are passed on to whatever OnTreeItemClickListener the subclass set during
     * bind.
     */
    public static abstract class BaseCallLogViewHolder<CALL_LOG extends CallLogItem>
            extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Null until a subclass's bind sets it; onClick forwards a click only while it is set.
         */
        private OnTreeItemClickListener itemClickListener;

        protected BaseCallLogViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public final void onClick(View view) {
            if (itemClickListener != null) {
                // The parent is the view the row sits in. The adapter position is passed as both
                // the position and the id, and it can be -1 while the list is being laid out
                // again.
                itemClickListener.onItemClick((ViewGroup) view.getParent(),
                        view, getAdapterPosition(), getAdapterPosition());
            }
        }

        public final void setItemClickListener(OnTreeItemClickListener listener) {
            // The holder itself becomes the view's click listener and forwards clicks, which keeps
            // getAdapterPosition current at the time of the click.
            if (listener != null) {
                itemView.setOnClickListener(this);
            } else {
                itemView.setOnClickListener(null);
            }
            this.itemClickListener = listener;
        }

        /**
         * Type codes map as follows: 1 is a conference row, 2 is a divider and 4 is a call-history
         * row. Any other code, for example 3, throws.
         */
        public static final BaseCallLogViewHolder createForType(ViewGroup parent, int type) {
            BaseCallLogViewHolder holder;
            switch (type) {
                case 1:
                    holder = ConfListViewHolder.create(parent);
                    break;
                case 2:
                    holder = DividerViewHolder.create(parent);
                    break;
                case 4:
                    holder = CallHistoryViewHolder.create(parent);
                    break;
                default:
                    throw new IllegalArgumentException("no BaseContactMan.TYPE_***  == " + type);

            }
            return holder;
        }

        /**
         * Called on each bind with the model item at that position; the view may be recycled, so
         * implementations must set every view they use.
         */
        public abstract void bind(CALL_LOG callLog, int position);

        /**
         * Called when the view is recycled.
         */
        public abstract void unbind();
    }

    /**
     * Shows one call-log row. Single calls (level 0) show the contact, the call direction and a
     * missed-call count; any other level shows a conference row. Each bind attaches fresh
     * listeners holding that row's values, for the info button, a long press (delete) and a row
     * click.
     */
    public static class CallHistoryViewHolder
            extends BaseCallLogViewHolder<GroupSessionItem> {
        public ImageView contactImage;
        public ImageButton infoButton;
        public TextView nameText;
        public TextView callCountText;
        public TextView tipsText;
        public TextView missedCountText;
        /**
         * Only one entry, so the long-press menu offers position 0, delete, and nothing else.
         */
        int[] menuItems = {R.string.delete_call_log};

        protected CallHistoryViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once when the holder is created and reused on every bind.
            contactImage = (ImageView) itemView.findViewById(R.id.contact_img);
            infoButton = (ImageButton) itemView.findViewById(R.id.button_info);
            nameText = (TextView) itemView.findViewById(R.id.name);
            callCountText = (TextView) itemView.findViewById(R.id.call_count_and_date);
            tipsText = (TextView) itemView.findViewById(R.id.call_tips);
            missedCountText = (TextView) itemView.findViewById(R.id.misscall_count);
        }

        public static CallHistoryViewHolder create(ViewGroup parent) {
            View converView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.call_log_list_item, parent, false);
            return new CallHistoryViewHolder(converView);
        }

        @Override
        public void unbind() {
            setItemClickListener(null);
        }

        @Override
        public void bind(GroupSessionItem item, int position) {
            // When getJid is empty nothing is set, so a recycled view keeps the texts, button and
            // long-press listeners of the row it showed before; only its row click listener has
            // been cleared by unbind.
            if (!TextUtils.isEmpty(item.getJid())) {
                // The getAvatarUrl value is what this row passes on as the contact address: to the
                // avatar, the missed-call count and the vCard lookups in InfoClick. groupId holds
                // getJid and serves as the conference id.
                String jid = item.getAvatarUrl();
                String groupId = item.getJid();
                int callType = item.getRank();
                int callLevel = item.getLevel();
                String callLogId = item.getTitle();
                String countDate = item.getCallCountAndDate();
                String number = item.getNickname();
                String displayName = item.getDisplayName();
                String name;
                // A non-empty remark wins over the display name; for example, remark "Boss" with
                // display name "Li" shows "Boss".
                if (TextUtils.isEmpty(item.getRemark())) {
                    name = displayName;
                } else {
                    name = item.getRemark();
                }
                String imageUrl = item.getSignature();
                // Both colours are reset first because a recycled holder may still carry the red
                // set for a missed-call row.
                nameText.setTextColor(MultipleCallLogsRecylerAdapter.activity.getResources().getColor(R.color.main_title_color));
                callCountText.setTextColor(MultipleCallLogsRecylerAdapter.activity.getResources().getColor(R.color.main_title_color));
                //is single call
                if (callLevel == 0) {
                    // A single call shows the name with remark preference, a call button and the
                    // contact avatar. The drawable is the fallback image while the picture at
                    // imageUrl loads.
                    nameText.setText(name);
                    tipsText.setVisibility(View.VISIBLE);
                    infoButton.setImageResource(R.drawable.icon_nacard_call_n);
                    Drawable drawable = AvatarUtils.getAvatarDrawable(MultipleCallLogsRecylerAdapter.activity, jid, name);
                    GlideImageLoader.loadCircleImage(MultipleCallLogsRecylerAdapter.activity, contactImage, drawable, imageUrl);
                    TextPaint paint = nameText.getPaint();
                    paint.setFakeBoldText(false);

                    // Type 3 uses the call_in text, 4 the calllog_miss text and 1 the call_out
                    // text. Any other type leaves the tips text and missed count from the row this
                    // view showed before.
                    switch (callType) {
                        case 3:
                            nameText.setTextColor(MultipleCallLogsRecylerAdapter.activity.getResources().getColor(R.color.main_title_color));
                            tipsText.setTextColor(MultipleCallLogsRecylerAdapter.activity.getResources().getColor(R.color.main_title_color));
                            tipsText.setText(MultipleCallLogsRecylerAdapter.activity.getResources().getString(R.string.call_in));
                            missedCountText.setVisibility(View.GONE);
                            paint.setFakeBoldText(false);
                            break;
                        case 4:
                            nameText.setTextColor(MultipleCallLogsRecylerAdapter.activity.getResources().getColor(R.color.main_title_color));
                            callCountText.setTextColor(MultipleCallLogsRecylerAdapter.activity.getResources().getColor(R.color.main_red_color));
                            tipsText.setTextColor(MultipleCallLogsRecylerAdapter.activity.getResources().getColor(R.color.main_red_color));
                            tipsText.setText(MultipleCallLogsRecylerAdapter.activity.getResources().getString(R.string.calllog_miss));
                            // Counted when the row is bound, using the same value passed on as the
                            // contact address. The count is shown only when it is above 1: 3 gives
                            // "(3)", 1 hides it.
                            int missCallCount = CallLogManager.getInstance(MultipleCallLogsRecylerAdapter.activity).countMissedCalls(jid);
                            if (missCallCount > 1) {
                                missedCountText.setVisibility(View.VISIBLE);
                                missedCountText.setText("(" + missCallCount + ")");
                            } else {
                                missedCountText.setVisibility(View.GONE);
                            }
                            paint.setFakeBoldText(false);
                            break;
                        case 1:
                            nameText.setTextColor(MultipleCallLogsRecylerAdapter.activity.getResources().getColor(R.color.main_title_color));
                            tipsText.setTextColor(MultipleCallLogsRecylerAdapter.activity.getResources().getColor(R.color.main_title_color));
                            tipsText.setText(MultipleCallLogsRecylerAdapter.activity.getResources().getString(R.string.call_out));
                            missedCountText.setVisibility(View.GONE);
                            paint.setFakeBoldText(false);
                            break;
                    }
                } else {
                    // Conference rows ignore the remark, hide the tips and missed count, and use
                    // the default conference picture with an empty URL, so no remote image is
                    // loaded.
                    nameText.setText(displayName);
                    tipsText.setVisibility(View.GONE);
                    missedCountText.setVisibility(View.GONE);
                    infoButton.setImageResource(R.drawable.icon_detail_n);
                    Drawable drawable = DefaultImages.getConfDrawable(MultipleCallLogsRecylerAdapter.activity);
                    GlideImageLoader.loadCircleImage(MultipleCallLogsRecylerAdapter.activity, contactImage, drawable, "");
                }
                try {
                    // The token "yesterday" in the count-and-date text is swapped for the
                    // localized word; countDate must not be null. If NumberFormatException is
                    // raised, the raw text is shown instead.
                    String formatCallCountAndDate = countDate.replace("yesterday", MultipleCallLogsRecylerAdapter.activity.getString(R.string.yesterday_text));
                    callCountText.setText(formatCallCountAndDate);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    callCountText.setText(countDate);
                }
                // A new listener is made on each bind so the button acts on this row's values, not
                // on those of the row the view showed before.
                infoButton.setOnClickListener(new InfoClick(this, callLevel, jid, number, name, groupId));

                itemView.setOnLongClickListener(new RowLongClick(this, callLevel, callLogId, groupId));
                // Also makes the holder the row's click listener, as done in setItemClickListener.
                setItemClickListener(new CallRowClick(this, callLevel, name, number, jid, groupId, callType));
            }
        }

        /**
         * Loads the conference for confId, resets the core service's pick list and member list,
         * fills the member list from the stored members of the conference serial, then opens
         * ConfOperationActivity with view_flag 0. The two try blocks are separate, so a failure
         * while clearing still lets the members load.
         */
        public void openConference(String confId) {
            Conference conference = ConferenceDao.getInstance(MultipleCallLogsRecylerAdapter.activity).getConference(MultipleCallLogsRecylerAdapter.activity, confId);
            try {
                MultipleCallLogsRecylerAdapter.coreService.getContactManager().getPickList().clearPickList();
                MultipleCallLogsRecylerAdapter.coreService.getConferenceManager().clearMembersList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                // conference must be non-null here and below; its serial picks which stored
                // members are copied into the service's list.
                MultipleCallLogsRecylerAdapter.coreService.getConferenceManager().getMembersList().addAll(ConferenceDao.getInstance(MultipleCallLogsRecylerAdapter.activity).getConfMembers(MultipleCallLogsRecylerAdapter.activity, conference.getConfSerial()));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(MultipleCallLogsRecylerAdapter.activity, ConfOperationActivity.class);
            intent.putExtra("view_flag", 0);
            intent.putExtra("conf_serial", conference.getConfSerial());
            intent.putExtra("conf_id", conference.getConfId());
            intent.putExtra("conference", conference);
            intent.putExtra("isFromConfList", false);
            MultipleCallLogsRecylerAdapter.activity.startActivity(intent);
        }

        /**
         * Handles the info button; values are captured at bind time.
         */
        static class InfoClick implements View.OnClickListener {
            final CallHistoryViewHolder holder;
            final int callLevel;
            final String jid;
            final String number;
            final String callName;
            final String confId;

            InfoClick(CallHistoryViewHolder holder, int callLevel, String jid, String number, String callName, String confId) {
                this.holder = holder;
                this.callLevel = callLevel;
                this.jid = jid;
                this.number = number;
                this.callName = callName;
                this.confId = confId;
            }

            @Override
            public void onClick(View v) {
                if (this.callLevel == 0) {
                    // For single calls there are three cases. With no vCard nickname and canCall
                    // true, the call starts through CallActionUtils. With a nickname and no
                    // network, a confirm dialog offers a GSM call to the work cell or, if that is
                    // empty, the row number. With a nickname and a network, InCallActivity opens.
                    // With no nickname and canCall false, the phone dialer path runs.
                    if (TextUtils.isEmpty(VcardHelper.getInstance(MultipleCallLogsRecylerAdapter.activity).getNickName(StringUtils.parseBareAddress(this.jid))) && MultipleCallLogsRecylerAdapter.canCall) {
                        CallActionUtils.startCall(MultipleCallLogsRecylerAdapter.activity, MultipleCallLogsRecylerAdapter.coreService, this.number, StringUtils.parseBareAddress(this.jid), this.callName, null);
                    } else if (!TextUtils.isEmpty(VcardHelper.getInstance(MultipleCallLogsRecylerAdapter.activity).getNickName(StringUtils.parseBareAddress(this.jid)))) {

                        if (!PhoneUtils.isNetworkConnected(MultipleCallLogsRecylerAdapter.activity)) {
                            // This lookup uses the full address, while the nickname checks above
                            // use the bare address.
                            String workPhone = VcardHelper.getInstance(MultipleCallLogsRecylerAdapter.activity).getWorkCell(this.jid);
                            CommonDialogs.showConfirmDialog((Context) MultipleCallLogsRecylerAdapter.activity, MultipleCallLogsRecylerAdapter.activity.getResources().getString(R.string.change_gsm_call), TextUtils.isEmpty(workPhone) ? this.number : workPhone);
                        } else {
                            Intent intent = new Intent(MultipleCallLogsRecylerAdapter.activity, InCallActivity.class);
                            // Action and extras tell InCallActivity to place a call to the number
                            // and always add the call prefix.
                            intent.setAction("make_call_action");
                            intent.putExtra("makecall", this.number);
                            intent.putExtra("always_add_callprefix", true);
                            intent.putExtra("participant", StringUtils.parseBareAddress(this.jid));
                            intent.putExtra("name", this.callName);
                            MultipleCallLogsRecylerAdapter.activity.startActivity(intent);
                        }
                    } else{
                        PhoneUtils.makeCall(MultipleCallLogsRecylerAdapter.activity, this.number);
                    }
                } else {
                    // For conference rows, confId holds the item's getJid value.
                    this.holder.openConference(this.confId);
                }
            }
        }

        /**
         * Shows a one-entry context menu on long press and deletes the call log when it is chosen.
         */
        static class RowLongClick implements View.OnLongClickListener {
            final CallHistoryViewHolder holder;
            final int callLevel;
            final String callLogId;
            final String confId;

            RowLongClick(CallHistoryViewHolder holder, int callLevel, String callLogId, String confId) {
                this.holder = holder;
                this.callLevel = callLevel;
                this.callLogId = callLogId;
                this.confId = confId;
            }

            @Override
            public boolean onLongClick(View v) {
                ContextMenuDialog dialog = new ContextMenuDialog(MultipleCallLogsRecylerAdapter.activity, MultipleCallLogsRecylerAdapter.activity.getResources().getString(R.string.choice_type), this.holder.menuItems, 1);
                dialog.setListener(new MenuChoice(this));
                dialog.show();
                // Returns false, so the long press is reported as not consumed.
                return false;
            }

            /**
             * Receives the menu choice; only position 0 exists, and the value argument is not
             * used.
             */
            static class MenuChoice implements PairListener {
                            final RowLongClick outer;

                            MenuChoice(RowLongClick outer) {
                                this.outer = outer;
                            }

                            @Override
                            public void onPairChanged(int position, int value) {
                                switch (position) {
                                    case 0:
                                        // Single calls are deleted through the SIP phone manager
                                        // by callLogId, the item title. Conference rows are
                                        // deleted from CallLogDao by conference id. No list
                                        // refresh is started here.
                                        if (outer.callLevel == 0) {
                                            try {
                                                MultipleCallLogsRecylerAdapter.coreService.getSipPhoneManager().deleteCallLog(outer.callLogId);
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            CallLogDao.getInstance(MultipleCallLogsRecylerAdapter.activity).deleteCallLogById(outer.confId);
                                        }
                                        break;
                                }
                            }
                        }
        }

        /**
         * Handles a tap on a call-history row, using values captured at bind time.
         */
        static class CallRowClick implements OnTreeItemClickListener {
            final CallHistoryViewHolder holder;
            final int callLevel;
            final String callName;
            final String callNum;
            final String callJid;
            final String groupId;
            final int callType;

            CallRowClick(CallHistoryViewHolder holder, int callLevel, String callName, String callNum, String callJid, String groupId, int callType) {
                this.holder = holder;
                this.callLevel = callLevel;
                this.callName = callName;
                this.callNum = callNum;
                this.callJid = callJid;
                this.groupId = groupId;
                this.callType = callType;
            }

            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                if (this.callLevel == 0) {
                    try {
                        // Call details open only when no call is in progress and isBackFromConf is
                        // false; otherwise the tap does nothing. A RemoteException is only
                        // printed.
                        if (!MultipleCallLogsRecylerAdapter.coreService.getSipPhoneManager().isCalling() && !ConferenceManager.isBackFromConf) {
                            Intent intent = new Intent(MultipleCallLogsRecylerAdapter.activity, CallDetailsActivity.class);
                            intent.putExtra("callName", this.callName);
                            intent.putExtra("callNum", this.callNum);
                            intent.putExtra("callJid", this.callJid);
                            intent.putExtra("groupId", this.groupId);
                            intent.putExtra("callType", this.callType);
                            MultipleCallLogsRecylerAdapter.activity.startActivity(intent);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Conference rows open the same way as the info button.
                    this.holder.openConference(this.groupId);
                }
            }
        }
    }

    /**
     * Shows a conference entry with its status and a join button; tapping the row acts as a tap on
     * the join button.
     */
    public static class ConfListViewHolder
            extends BaseCallLogViewHolder<SingleSessionItem> {
        public TextView titleText;
        public TextView statusText;
        public TextView descText;
        public ImageButton joinButton;

        protected ConfListViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.conference_title);
            statusText = (TextView) itemView.findViewById(R.id.conference_status);
            descText = (TextView) itemView.findViewById(R.id.conference_desc);
            joinButton = (ImageButton) itemView.findViewById(R.id.conference_button);
        }

        public static ConfListViewHolder create(ViewGroup parent) {
            View converView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.conference_section_list_item, parent, false);
            return new ConfListViewHolder(converView);
        }

        @Override
        public void unbind() {
            setItemClickListener(null);
        }

        @Override
        public void bind(SingleSessionItem item, int position) {
            String name = item.getName();
            // The rank is the status: 0 shows running in red and hides the description; 1 shows
            // appointing in green with the description inserted into the conf_appoint_desc format.
            // Other values leave the status and description from the view's earlier use.
            int confStatus = item.getRank();
            String description = item.getTitle();
            String confId = item.getConfId();

            titleText.setText(name);
            Log.d(MultipleCallLogsRecylerAdapter.TAG, "confStatus: " + confStatus);
            if (confStatus == 0) {
                statusText.setTextColor(MultipleCallLogsRecylerAdapter.activity.getResources().getColor(R.color.red));
                statusText.setText(MultipleCallLogsRecylerAdapter.activity.getResources().getString(R.string.conf_running));
                descText.setVisibility(View.GONE);
            } else if (confStatus == 1) {
                statusText.setTextColor(MultipleCallLogsRecylerAdapter.activity.getResources().getColor(R.color.green));
                statusText.setText(MultipleCallLogsRecylerAdapter.activity.getResources().getString(R.string.conf_appointing));
                descText.setVisibility(View.VISIBLE);
                descText.setText(String.format(MultipleCallLogsRecylerAdapter.activity.getResources().getString(R.string.conf_appoint_desc), description));
            }
            // A new listener is made on each bind so the button joins this row's conference.
            joinButton.setOnClickListener(new JoinClick(this, confId));

            // A row tap is routed to the join button through ConfRowClick.
            setItemClickListener(new ConfRowClick(this));
        }

        static class JoinClick implements View.OnClickListener {
            final ConfListViewHolder holder;
            final String confId;

            JoinClick(ConfListViewHolder holder, String confId) {
                this.holder = holder;
                this.confId = confId;
            }

            @Override
            public void onClick(View v) {
                // The conference comes from PhoneFragment by id; when none is found, the tap does
                // nothing.
                Conference conference = ((PhoneFragment) MultipleCallLogsRecylerAdapter.fragment).findConference(this.confId);
                if (conference != null) {
                    Intent intent = null;
                    try {
                        JeLog.d(MultipleCallLogsRecylerAdapter.TAG, "------currentConfId: " + MultipleCallLogsRecylerAdapter.coreService.getConferenceManager().getConfId() + "         mconfCid:  " + conference.getConfId()
                                + "   state: " + conference.getStatus() + "     current conf is null:" + (MultipleCallLogsRecylerAdapter.coreService.getSipPhoneManager().getCurrentCall() == null)
                                + "         isBackFromConf: " + ConferenceManager.isBackFromConf);
                        // The first branch runs when a call exists or isBackFromConf is set, and
                        // the conference status is 0. For example, with a current call, status 0,
                        // a manager conference id of "A", a row id of "B" and a MainActivity id of
                        // "C", the inner test sends the toast and returns. If "B" matches either
                        // "A" or "C", the screen opens with view_flag 6. All other cases open it
                        // with view_flag 0.
                        if (!(MultipleCallLogsRecylerAdapter.coreService.getSipPhoneManager().getCurrentCall() == null && !ConferenceManager.isBackFromConf) && (conference.getStatus() == 0)) {
                            // The activity must be a MainActivity for this cast, and the manager's
                            // conference id must be non-null.
                            if (!(MultipleCallLogsRecylerAdapter.coreService.getConferenceManager().getConfId().equals(conference.getConfId())) && (!(((MainActivity) MultipleCallLogsRecylerAdapter.activity).getConfId().equals(conference.getConfId())))) {
                                Toast.makeText(MultipleCallLogsRecylerAdapter.activity, MultipleCallLogsRecylerAdapter.activity.getResources().getString(R.string.conf_running_tips), Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                intent = new Intent(MultipleCallLogsRecylerAdapter.activity, ConfOperationActivity.class);
                                intent.putExtra("view_flag", 6);
                                intent.putExtra("conf_serial", conference.getConfSerial());
                                intent.putExtra("conf_id", conference.getConfId());
                                intent.putExtra("conference", conference);
                                intent.putExtra("isFromConfList", true);
                                MultipleCallLogsRecylerAdapter.activity.startActivity(intent);
                            }
                        } else {
                            intent = new Intent(MultipleCallLogsRecylerAdapter.activity, ConfOperationActivity.class);
                            intent.putExtra("view_flag", 0);
                            intent.putExtra("conf_serial", conference.getConfSerial());
                            intent.putExtra("conf_id", conference.getConfId());
                            intent.putExtra("conference", conference);
                            intent.putExtra("isFromConfList", true);
                            MultipleCallLogsRecylerAdapter.activity.startActivity(intent);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        static class ConfRowClick implements OnTreeItemClickListener {
            final ConfListViewHolder holder;

            ConfRowClick(ConfListViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                // callOnClick exists only on newer API levels, so the version check picks it when
                // available and otherwise uses performClick. Both run the join button's listener.
                if (VersionUtils.supportsCallOnClick()) {
                    holder.joinButton.callOnClick();
                }else {
                    holder.joinButton.performClick();
                }
            }
        }
    }

    /**
     * Row that only separates sections. It ignores its item and attaches a click listener that
     * does nothing.
     */
    public static class DividerViewHolder
            extends BaseCallLogViewHolder<ServiceSessionItem> {

        public DividerViewHolder(View itemView) {
            super(itemView);
        }

        public static DividerViewHolder create(ViewGroup parent) {
            View converView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.conference_divider_item, parent, false);
            return new DividerViewHolder(converView);
        }

        @Override
        public void unbind() {
            setItemClickListener(null);
        }

        @Override
        public void bind(ServiceSessionItem item, int position) {
            // Sets a click listener that ignores clicks, so unbind and bind stay symmetric with
            // the other holders.
            setItemClickListener(new DividerClick(this));
        }

        static class DividerClick implements OnTreeItemClickListener {
            final DividerViewHolder holder;

            DividerClick(DividerViewHolder holder) {
                this.holder = holder;
            }

            /**
             * Left empty, so tapping a divider has no effect.
             */
            @Override
            public void onItemClick(ViewGroup parent, View view, int position,
                    long id) {

            }
        }
    }
}
