/*
 * Drives a RecyclerView of contact rows backed by a ContactHeaderListModel. The model supplies the
 * row count, a per-position view-type value, ids and items, and createViewHolder turns each
 * view-type value into one of five holder kinds. Each holder shows its item's text, and most also
 * show a circular avatar. On bind, a holder installs a click handler that opens a screen for that
 * row; recycle releases the image and detaches the handler. The replace and add methods swap data
 * in the shared model and post notifyDataSetChanged to the main looper so the list redraws.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.renlelia.qixin.model.contactlist.ContactHeaderListModel;
import com.renlelia.qixin.model.session.entry.ContactListItem;
import com.renlelia.qixin.model.session.entry.GroupListItem;
import com.renlelia.qixin.model.session.entry.SectionListItem;
import com.renlelia.qixin.model.session.entry.SessionListItem;

import java.util.List;
import android.view.View;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.renlelia.qixin.ui.OfficeVcardActivity;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;
import com.renlelia.qixin.model.session.entry.HeaderListItem;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.model.session.entry.AvatarListItem;
import com.renlelia.qixin.ui.PersonalContactActivity;
import com.renlelia.qixin.ui.chat.ChatRoomActivity;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.ui.OrgContactActivity;

/**
 * T only shapes the unchecked cast in bindContactViewHolder; the holder built for a position must
 * accept whatever item the model returns there, or the holder's bind fails with a
 * ClassCastException at run time.
 */
public class MultipleContactRecylerAdapter<T extends SessionListItem> extends RecyclerView.Adapter<MultipleContactRecylerAdapter.BaseContactViewHolder> {
    private Context context;
    private OnTreeItemSelectListener itemClickListener;

    /**
     * Package-visible so SimpleContactViewHolder can reach it through the RecyclerView's adapter
     * and classify a clicked position.
     */
    ContactHeaderListModel dataModel;


    /**
     * A null model makes getItemCount report 0, so no row is ever created or bound; the add and
     * replace methods, however, read the model directly.
     */
    public MultipleContactRecylerAdapter(Context context, ContactHeaderListModel dataModel,@Nullable OnTreeItemSelectListener itemClickListener) {
        this.context = context;
        this.dataModel = dataModel;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public BaseContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactViewHolder(parent, viewType);
    }

    /**
     * Public hook behind onCreateViewHolder; viewType is the value getItemViewType returned for
     * the row.
     */
    public BaseContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {
        return BaseContactViewHolder.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseContactViewHolder holder, int position) {
        bindContactViewHolder(holder, position);
    }

    /**
     * Fetches the row's item from the model by adapter position and hands both to the holder,
     * which also rebuilds its click handler.
     */
    public void bindContactViewHolder(BaseContactViewHolder holder, int position) {
        holder.bind((T) dataModel.getItem(position), position);
    }


    @Override
    public int getItemCount() {
        return dataModel != null ? dataModel.getCount() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is whatever the model's getItemCount(position) returns. It must be one of
        // 1, 2, 4, 8 or 16, the values createViewHolder accepts. For example, 4 yields a
        // FriendContactViewHolder, and any other value throws there.
        return dataModel != null ? dataModel.getItemCount(position) : super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the model only after setHasStableIds(true) has been called on this
        // adapter; otherwise every row reports NO_ID.
        return hasStableIds() && dataModel != null
                ? dataModel.getItemId(position)
                : RecyclerView.NO_ID;
    }

    @Override
    public void onViewRecycled(BaseContactViewHolder holder) {
       recycleViewHolder((BaseContactViewHolder)holder);
    }

    /**
     * Calls the base method first, then lets the holder cancel its avatar load and drop its click
     * handler before the view is reused.
     */
    public void recycleViewHolder(BaseContactViewHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    /**
     * Because the model write is deferred along with the refresh, code that reads the model right
     * after this returns still sees the previous item.
     */
    public void addContact(final SectionListItem list) {
        // The model change and the refresh are both posted to the main thread, so this can be
        // called off the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dataModel.setCustomerServiceItem(list);
                MultipleContactRecylerAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Installs the new recent list, then empties the previous list in place. When the caller
     * passes the list already installed, replaceTenements returns null, so the list just installed
     * is not wiped.
     */
    public void clearTenements(List<ContactListItem> list) {
        List<ContactListItem> oldList = replaceTenements(list);
        if (oldList != null) {
            oldList.clear();
        }
    }

    public void clearFriends(List<GroupListItem> list) {
        List<GroupListItem> oldList = replaceFriends(list);
        if (oldList != null) {
            oldList.clear();
        }
    }

    /**
     * The model is updated at once on the calling thread, while the refresh waits for the main
     * looper. Returns the list that was replaced, or null when list is the same instance as the
     * current one, in which case no refresh is posted.
     */
    private List<ContactListItem> replaceTenements(List<ContactListItem> list) {
        List<ContactListItem> oldList = dataModel.getRecentItems();
        if (list == oldList) {
            return null;
        }
        dataModel.setRecentItems(list);
        // A null list is stored in the model too; the refresh is posted either way.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MultipleContactRecylerAdapter.this.notifyDataSetChanged();
            }
        });
        return oldList;
    }

    /**
     * Same swap-and-refresh flow as replaceTenements, applied to the model's public items list.
     */
    private List<GroupListItem> replaceFriends(List<GroupListItem> list) {
        List<GroupListItem> oldList = dataModel.getPublicItems();
        if (list == oldList) {
            return null;
        }
        dataModel.setPublicItems(list);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MultipleContactRecylerAdapter.this.notifyDataSetChanged();
            }
        });
        return oldList;
    }



    /**
     * Base for every row holder. CONTACT_MAN is the item type bind receives, and click handling
     * goes through setClickListener and onClick.
     */
    public static abstract class BaseContactViewHolder<CONTACT_MAN extends SessionListItem> extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnTreeItemSelectListener clickListener;

        protected BaseContactViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Forwards the RecyclerView (the item view's parent), the clicked view and the holder's
         * adapter position, which is passed as both index and id.
         */
        @Override
        public final void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemSelect((ViewGroup) v.getParent(), v, getAdapterPosition(),getAdapterPosition());
            }
        }

        /**
         * The holder registers itself on the item view only while a listener is set; passing null,
         * as recycle does, unhooks it from the view.
         */
        public final void setClickListener(OnTreeItemSelectListener l) {
            if (l != null) {
                this.itemView.setOnClickListener(this);
            } else {
                this.itemView.setOnClickListener(null);
            }
            this.clickListener = l;
        }

        public abstract void bind(CONTACT_MAN contact, int positon);

        public abstract void recycle();

        /**
         * layout_idx is the row's view type. The switch is the single mapping from those values to
         * holder classes, and any value outside 8, 1, 2, 16 and 4 ends in
         * IllegalArgumentException.
         */
        public final static BaseContactViewHolder createViewHolder(ViewGroup parent, int layout_idx) {
            BaseContactViewHolder holder = null;
            // each item view type maps to its own holder
            switch (layout_idx) {
                case 8:
                    holder = LabelContactViewHolder.create(parent);
                    break;
                case 1:
                    holder = SimpleContactViewHolder.create(parent);
                    break;
                case 2:
                    holder = TenementContactViewHolder.create(parent);
                    break;
                case 16:
                    holder = PublicAccountContactViewHolder.create(parent);
                    break;
                case 4:
                    holder = FriendContactViewHolder.create(parent);
                    break;
                default:
                    throw new IllegalArgumentException("no BaseContactMan.TYPE_***  == " + layout_idx);
            }
            return holder;
        }
    }

    /**
     * Row for a GroupListItem. A click opens OfficeVcardActivity and passes the item's subtitle as
     * the "jid" extra.
     */
    public  static class FriendContactViewHolder extends BaseContactViewHolder<GroupListItem> {
        public ImageView avatarView;
        public TextView nameView;

        protected FriendContactViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatarView);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }

        /**
         * Inflated with attachToRoot false because the RecyclerView adds the view itself.
         */
        public static FriendContactViewHolder create(ViewGroup parent) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contact_item_muti_base, parent, false);
            return new FriendContactViewHolder(view);
        }

        @Override
        public void recycle() {
            // Cancels any pending Glide load so a late image cannot land on the view after it is
            // reused for another row.
            Glide.clear(avatarView);
            avatarView.setImageDrawable(null);
            this.setClickListener(null);
        }

        @Override
        public void bind(final GroupListItem item, int position) {
            final Context context = avatarView.getContext();
            GlideImageLoader.loadCircleImage(context, avatarView, item.getIcon(), item.getName());
            nameView.setText(item.getText());
            // Rebuilt on every bind so the captured item always matches the row currently shown.
            // The view's context is cast to Activity, so the list must live in an Activity.
            setClickListener(new OnTreeItemSelectListener() {
                @Override
                public void onItemSelect(ViewGroup parent, View view,int index, long id) {
                    String jid = item.getSubtitle();
                    Intent intent = new Intent(context,OfficeVcardActivity.class);
                    intent.putExtra("jid", jid);
                    ((Activity)context).startActivity(intent);
                }
            });
        }
    }

     /**
      * Header row showing only text. It has no avatar or click handler, so recycle has nothing to
      * release.
      */
     public  static class LabelContactViewHolder extends BaseContactViewHolder<HeaderListItem>{

        public TextView nameView;

        protected LabelContactViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }

        public static LabelContactViewHolder create(ViewGroup parent) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contact_item_muti_label, parent, false);
            return new LabelContactViewHolder(view);
        }

        @Override
        public void recycle() {
        }

        @Override
        public void bind(HeaderListItem item, int position) {
            nameView.setText(item.getText());
        }

    }

     /**
      * Row for a SectionListItem. A click starts ChatActivity through ChatHelper, using the item's
      * subtitle and text.
      */
     public static class PublicAccountContactViewHolder extends BaseContactViewHolder<SectionListItem> {
        public ImageView avatarView;
        public TextView nameView;

        public PublicAccountContactViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatarView);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }

        public static PublicAccountContactViewHolder create(ViewGroup parent) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contact_item_muti_base, parent, false);
            return new PublicAccountContactViewHolder(view);
        }

        @Override
        public void recycle() {
            Glide.clear(avatarView);
            avatarView.setImageDrawable(null);
            this.setClickListener(null);
        }

        @Override
        public void bind(final SectionListItem item, int position) {
            final Context context = avatarView.getContext();

            GlideImageLoader.loadCircleImage(context, avatarView, item.getIcon(), item.getName());
            nameView.setText(item.getText());
            setClickListener(new OnTreeItemSelectListener() {
                @Override
                public void onItemSelect(ViewGroup parent, View view,int index, long id) {
                    String jid = item.getSubtitle();
                    String name = item.getText();
                    ChatHelper.startChatActivity(context, ChatActivity.class,jid,name, 4);
                }
            });
        }

    }

     /**
      * Row for an AvatarListItem whose click target depends on where the row sits, not on the
      * item.
      */
     public  static class SimpleContactViewHolder extends BaseContactViewHolder<AvatarListItem> {
        public ImageView avatarView;
        public TextView nameView;

        protected SimpleContactViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatarView);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }

        public static SimpleContactViewHolder create(ViewGroup parent) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contact_item_muti_base, parent, false);
            ;
            return new SimpleContactViewHolder(view);
        }

        @Override
        public void recycle() {
            Glide.clear(avatarView);
            avatarView.setImageDrawable(null);
            this.setClickListener(null);
        }

        @Override
        public void bind(final AvatarListItem item, int position) {
            final Context context = avatarView.getContext();

            GlideImageLoader.loadCircleImage(context, avatarView, item.getIcon(), item.getName());
            nameView.setText(item.getText());
            setClickListener(new OnTreeItemSelectListener() {
                @Override
                public void onItemSelect(ViewGroup parent, View view,int index, long id) {
                    // The parent is the RecyclerView because onClick passes v.getParent() and the
                    // item view is its direct child. The index is the adapter position, so the
                    // model decides by position: a local position opens ChatRoomActivity, a
                    // customer-service position opens PersonalContactActivity, and any other
                    // position does nothing.
                    MultipleContactRecylerAdapter adapter = (MultipleContactRecylerAdapter) ((RecyclerView)parent).getAdapter();

                    if (adapter.dataModel.isLocalPosition(index)) {
                        ActivityNavigator.startActivity((Activity) context, ChatRoomActivity.class);
                    } else if (adapter.dataModel.isCustomerServicePosition(index)) {
                        ActivityNavigator.startActivity((Activity) context, PersonalContactActivity.class);
                    }
                }



            });
        }
    }

    /**
     * Row for a ContactListItem, with an extra icon marking new messages.
     */
    public  static class TenementContactViewHolder extends BaseContactViewHolder<ContactListItem> {
        public ImageView avatarView;
        public TextView nameView;
        public ImageView newMsgIcon;
        protected TenementContactViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatarView);
            newMsgIcon = (ImageView) itemView.findViewById(R.id.new_msg_icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }

        public static TenementContactViewHolder create(ViewGroup parent) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contact_item_muti_base, parent, false);
            ;
            return new TenementContactViewHolder(view);
        }

        @Override
        public void recycle() {
            Glide.clear(avatarView);
            avatarView.setImageDrawable(null);
            this.setClickListener(null);
        }

        @Override
        public void bind(final ContactListItem item, int position) {
            final Context context = avatarView.getContext();

            GlideImageLoader.loadCircleImage(context, avatarView, item.getIcon(), item.getName());
            nameView.setText(item.getText());
            String extra = item.getExtra();
            // Only an extra of exactly "1" shows the icon; any other value hides it with GONE, and
            // a null extra would throw here.
            newMsgIcon.setVisibility(extra.equals("1")?View.VISIBLE:View.GONE);
            // Passes the item's subtitle, text and description to OrgContactActivity as the
            // tenement id, name and super-admin extras.
            setClickListener(new OnTreeItemSelectListener() {
                @Override
                public void onItemSelect(ViewGroup parent, View view,int index, long id) {
                    String tenementId = item.getSubtitle();
                    String tenementName = item.getText();
                    String superAdmin = item.getDescription();
                    Intent intent = new Intent(context, OrgContactActivity.class);
                    intent.putExtra("tenement_id",tenementId);
                    intent.putExtra("tenement_name",tenementName);
                    intent.putExtra("tenement_superadmin",superAdmin);
                    ActivityNavigator.startActivity((Activity)context, intent);
                }
            });
        }
    }
}
