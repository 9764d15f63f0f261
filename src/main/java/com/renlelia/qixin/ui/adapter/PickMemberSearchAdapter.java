/*
 * Shows contact search results for picking conference members, with a checkbox on each row.
 * updateResults supplies the keyword and the result list, and getView binds a row only once both
 * exist. Whether a contact is already picked is read from the pick list held by the remote
 * IContactManager. A user toggle adds or removes the contact in that pick list and then tells the
 * hosting activity to refresh through PickSelectionListener. maxReached, set by the activity,
 * blocks new picks, while picks that are already editable can still be removed.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renlelia.qixin.providers.LocalContactStore;
import com.renlelia.qixin.providers.TenementMemberDao;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.search.SearchItem;
import com.renlelia.qixin.service.PickContact;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.pickmember.PickMemberActivity;
import com.renlelia.qixin.ui.pickmember.PickSelectionListener;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

import java.util.List;
import java.util.Locale;

public class PickMemberSearchAdapter extends BaseAdapter {

	String tag = PickMemberSearchAdapter.class.getSimpleName();
    private List<SearchItem> contacts;

    private LayoutInflater inflater;
    private ICoreService coreService;

	private String keyword = null;
	boolean maxReached = false;

	PickSelectionListener listener;
    IContactManager contactManager;

	PickMemberActivity activity;

	public PickMemberSearchAdapter(PickMemberActivity activity, LayoutInflater inflater, ICoreService coreService) {
        // The activity must also implement PickSelectionListener; otherwise construction fails at
        // once with a ClassCastException rather than at the first callback.
        if (!(activity instanceof PickSelectionListener)) {
            throw new ClassCastException(activity.toString() + " must implement PickMemberListener");
        }

        this.listener = (PickSelectionListener) activity;
        this.activity = activity;
        this.inflater = inflater;
        this.coreService = coreService;

        // The contact manager is fetched once here. On a RemoteException the stack trace is
        // printed and contactManager stays null.
        try {
            contactManager = this.coreService.getContactManager();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Set by the caller when the pick limit is reached; it is read whenever a row is bound and on
	 * each row click.
	 */
	public void setMaxReached(boolean reached) {
		maxReached = reached;
	}

	@Override
	public int getCount() {
		// Before any results arrive, the list has zero rows.
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end of the list or before any results, which getView treats as a
		// row to leave unbound.
		return contacts != null && (position < contacts.size()) ? contacts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PickMemberViewHolder holder = null;
		final SearchItem item = (SearchItem) getItem(position);

		if (convertView == null) {
			holder = new PickMemberViewHolder(this);
			convertView = inflater.inflate(R.layout.conf_members_search_list_item, null);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.conf_members_search_item_head_image);
			holder.nameText = (TextView) convertView.findViewById(R.id.conf_members_search_item_name_text);
			holder.markText = (TextView) convertView.findViewById(R.id.conf_members_search_item_mark_text);
			holder.queryFromText = (TextView) convertView.findViewById(R.id.conf_members_search_item_query_from);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.conf_members_search_item_check_box);
			convertView.setTag(holder);
		} else {
			holder = (PickMemberViewHolder) convertView.getTag();
		}
		// With no item, or no keyword yet, the inflated or recycled row is returned untouched.
		if (item == null || keyword == null) {
			return convertView;
		}

		holder.jid = item.getJid();

		// The checkbox tag carries the jid of the row it is currently bound to.
		holder.checkBox.setTag(holder.jid);
		holder.nameText.setText(item.getHighlight());

        try {
            // A non-null PickContact means the contact is already in the pick list; null means it
            // is not picked.
            final PickContact pickContact = contactManager.getPickList().getContactByJid(item.getJid());

            String queryFro;
            // Local-contact results (type 2) show a fixed label; any other type shows the
            // contact's org unit, and an empty value clears the line.
            if (item.getType() == 2) {
                //通讯录搜索
                queryFro = activity.getResources().getString(R.string.query_from_local_contacts);
            } else {
                queryFro = TenementMemberDao.getInstance(activity).getOrgUnit(item.getJid());
            }

            final String url = VcardHelper.getInstance(activity).getAvatarUrl(holder.jid);

            final Drawable errDrawable = AvatarUtils.getAvatarDrawable(activity, holder.jid, item.getHighlight());
            GlideImageLoader.loadImage(activity, holder.avatar, errDrawable, url);

            if (!TextUtils.isEmpty(queryFro)) {
                holder.queryFromText.setText(queryFro);
            } else {
                holder.queryFromText.setText("");
            }

            //将含有关键字jid的名字中的关键字标红
            int index = item.getName().indexOf(keyword);
            // The keyword was lowercased in updateResults but the name is not, so the match is
            // case-sensitive against a lowercase keyword. For example, name "alice" and keyword
            // "li" give index 1 and render "a", a red "li", then "ce", while "ALICE" is shown
            // unmarked.
            if (index >= 0) {
                holder.markText.setText(Html.fromHtml(item.getName().substring(0, index) + "<font color='red'>" + keyword + "</font>" + item.getName().substring(index + keyword.length())));
            } else {
                holder.markText.setText(item.getName());
            }

            final CheckBox cb = holder.checkBox;

            //已经选中的联系人不能取消
            if (pickContact != null) {
                cb.setChecked(true);
                // A pick that is not editable gets a fixed checked drawable and cannot be clicked;
                // an editable pick stays clickable so it can be unchecked.
                if (!pickContact.isEditable()) {
                    cb.setClickable(false);
                    cb.setButtonDrawable(R.drawable.checked_p);
                } else {
                    cb.setClickable(true);
                    cb.setButtonDrawable(R.drawable.checkbox_bg);
                }
            } else {
                // An unpicked row can be checked only while the limit has not been reached.
                cb.setChecked(false);
                cb.setClickable(!maxReached);
                cb.setButtonDrawable(R.drawable.checkbox_bg);
            }

            // A locked pick gets no row click handler, so tapping the row does nothing.
            if (pickContact != null && !pickContact.isEditable()) {
                convertView.setClickable(false);
                convertView.setOnClickListener(null);
            } else {
                convertView.setClickable(true);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // At the limit, tapping an unchecked row shows the exceeded_max_menber
                        // message instead of toggling it; a checked row can still be unchecked.
                        if (maxReached && !cb.isChecked()) {
                            CommonDialogs.showMessage(activity, activity.getResources().getString(R.string.exceeded_max_menber));
                        } else if (cb.isClickable()) {
                            // The box is marked pressed around setChecked so that the change
                            // listener, which ignores changes while the box is not pressed, treats
                            // this toggle as a user action.
                            cb.setPressed(true);
                            if (cb.isChecked()) {
                                cb.setChecked(false);
                            } else {
                                cb.setChecked(true);
                            }
                            cb.setPressed(false);
                            ChatHelper.hideSoftInputForActivity((Context) activity);
                        }
                    }
                });
            }

            // The listener is replaced on each bind. The setChecked calls above run before this
            // line, so on a recycled row they reach the previous row's listener. The isPressed
            // check makes that listener ignore them, because nothing is pressed during binding.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (cb.isPressed()) {
                        try {
                            if (isChecked) {
                                String PhoneNum = "";
                                // The picked contact's number comes from the vCard work cell for
                                // types 1 and 8 and from local contacts for type 2; for any other
                                // type it is an empty string.
                                switch (item.getType()) {
                                    case 1:
                                    case 8:
                                        PhoneNum = VcardHelper.getInstance(activity).getWorkCell(item.getJid());
                                        break;
                                    case 2:
                                        PhoneNum = LocalContactStore.getInstance(activity).getPhoneNumByJidOrContactId(item.getJid());
                                        break;
                                    default:
                                        break;
                                }
                                contactManager.getPickList().addPickedContact(new PickContact(item.getJid(), PhoneNum, 1, true));
                                Log.e(tag, "PickedList: " + contactManager.getPickList().toString());
                            } else {
                                contactManager.getPickList().removeEditablePickedContact(item.getJid());
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        // These callbacks run even when a pick-list call above threw, after the
                        // exception has been printed. They run in this order, and then the soft
                        // keyboard is hidden.
                        listener.onContactChecked(item.getJid(), isChecked);
                        listener.refreshSelection();
                        listener.onListUpdated();
                        ChatHelper.hideSoftInputForActivity((Context) activity);
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }

		return convertView;
	}

	/**
	 * Empties the previous list object in place before taking the new one, so a list passed in an
	 * earlier call is cleared by this call. The keyword is lowercased with Locale.ENGLISH, so it
	 * does not depend on the device locale. A null keyword leaves getView returning unbound rows
	 * until a keyword arrives.
	 */
	public void updateResults(String keyword, List<SearchItem> contacts) {
		if (this.contacts != null) {
			this.contacts.clear();
		}

		if (keyword != null) {
			this.keyword = keyword.toLowerCase(Locale.ENGLISH);
		} else {
			this.keyword = null;
		}

		this.contacts = contacts;
		notifyDataSetChanged();
	}
}
