/*
 * Shows search results as a list, one row per SearchItem, and opens a vcard or chat screen when a
 * row's avatar is tapped. updateResults stores the lowercased keyword with the new list and
 * triggers a redraw. getView then binds each row: it loads the avatar from a URL chosen by the
 * jid, shows a department for jids on the connection's service, and colors the keyword red in the
 * name or its pinyin. A ResultClickListener made at each bind picks the target screen from the
 * item's type and jid. Remote calls to the core service catch and print each RemoteException.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.search.SearchItem;
import com.renlelia.qixin.service.Contact;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.providers.ChatRoomProvider;
import com.renlelia.qixin.providers.PublicAccountDao;
import com.renlelia.qixin.providers.TenementMemberDao;
import com.renlelia.qixin.ui.CustomerServiceVcardActivity;
import com.renlelia.qixin.ui.MyNameCardActivity;
import com.renlelia.qixin.ui.OfficeVcardActivity;
import com.renlelia.qixin.ui.PersonalVcardActivity;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.PinyinUtils2;
import com.renlelia.xyjt.R;

import org.jivesoftware.smack.util.StringUtils;

import java.util.List;
import java.util.Locale;

public class SearchResultAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private List<SearchItem> results;
    /**
     * Lowercased with Locale.ENGLISH so getView can match it against the name lowercased the same
     * way. While it is null, getView returns rows unbound.
     */
    private String keyword = null;
    Context context;
    ICoreService coreService;

    /**
     * Stays -1 unless the second constructor sets it. getView compares it only with 963, which
     * hides the department, and 48, which keeps the name's first letter as given.
     */
    private int displayMode = -1;

    public SearchResultAdapter(Context context, ICoreService coreService) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.coreService = coreService;
    }

    public SearchResultAdapter(Context context, ICoreService coreService, int displayMode) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.coreService = coreService;
        this.displayMode = displayMode;
    }

    /**
     * Callers should pass a new list each time, because the list stored before is cleared in place
     * first; passing the same list again would empty it before it is stored.
     */
    public void updateResults(String keyword, List<SearchItem> results) {
        if (this.results != null) {
            this.results.clear();
        }
        if (keyword != null) {
            this.keyword = keyword.toLowerCase(Locale.ENGLISH);
        } else {
            this.keyword = null;
        }
        this.results = results;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end gives null, and getView returns that row unbound.
        return results != null && position < results.size() ? results
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchItem item = (SearchItem) this.getItem(position);

        SearchResultHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_upshot_item, null);
            holder = new SearchResultHolder();
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.search_upshot_title);
            holder.lastMessageText = (TextView) convertView
                    .findViewById(R.id.search_upshot_last_message);
            holder.departmentText = (TextView) convertView
                    .findViewById(R.id.search_upshot_department);
            holder.avatarImage = (ImageView) convertView
                    .findViewById(R.id.search_upshot_participant_avatar);
            holder.timestampText = (TextView) convertView
                    .findViewById(R.id.search_upshot_timestamp);
            // Visibility is set only when the row is inflated; each bind below sets the text to
            // the item's sort key.
            holder.timestampText.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (SearchResultHolder) convertView.getTag();
        }
        // Without a keyword or item, the row is not bound and the inflated or recycled view is
        // returned as is.
        if (item == null || keyword == null) {
            return convertView;
        }


        // A new listener at each bind ties a recycled row's avatar to the item shown now, not to
        // the one it showed before.
        holder.avatarImage.setOnClickListener(new ResultClickListener(item));

        // The URL source depends on the jid. A jid containing "conference" takes the room avatar
        // and one with "@jepublic" takes the public account icon. Any other jid passes the item's
        // short pinyin as the URL.
        String url = null;
        if (item.getJid().contains("conference")) {
            url = ChatRoomProvider.getInstance(context).getRoomAvatarUrl(item.getJid());
        } else if (item.getJid().contains("customerservice@jepublic") || item.getJid().contains("@jepublic")) {
            url = PublicAccountDao.getInstance(context).getIconUrl(item.getJid());
        } else {
            url = item.getShortPinyin();
        }

        // The bitmap is built locally from the jid and the highlight text and is handed to
        // loadCircleBitmap together with the URL.
        Bitmap errorBitmap = AvatarUtils.createAvatarBitmap(context, false, item.getJid(), item.getHighlight());
        GlideImageLoader.loadCircleBitmap(context, holder.avatarImage, errorBitmap, url);

        // If getServiceName throws, the department view keeps the visibility and text of the
        // recycled row.
        try {
            if (displayMode == 963) {
                holder.departmentText.setVisibility(View.GONE);
            } else if (item.getJid() != null && item.getJid().contains(coreService.getXmppConnection().getServiceName())) {
                String departmentName = TenementMemberDao.getInstance(context).getOrgUnit(item.getJid());
                if (!TextUtils.isEmpty(departmentName)) {
                    holder.departmentText.setVisibility(View.VISIBLE);
                    holder.departmentText.setText(departmentName);
                } else {
                    holder.departmentText.setVisibility(View.GONE);
                }
            } else {
                holder.departmentText.setVisibility(View.GONE);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        holder.titleText.setText(item.getHighlight());

        holder.timestampText.setText(item.getSortKey());

        String username = item.getName();
        // start is the keyword's index in the name, with both lowercased the same way. For
        // example, the name "alice" with the keyword "li" gives start 1.
        int start = username.toLowerCase(Locale.ENGLISH).indexOf(keyword);

        if (start >= 0) {
            SpannableString titleSpannable;
            // The first letter is upper-cased unless the mode is 48. For example, "alice" becomes
            // "Alice" with characters 1 to 3 in red.
            if (Character.isLetter(username.toCharArray()[0])
                    && displayMode != 48) {
                // replaceFirst matches the first occurrence of that letter, which is the one at
                // index 0.
                username = username.replaceFirst(username.substring(0, 1),
                        username.substring(0, 1).toUpperCase());
                titleSpannable = new SpannableString(username);
            } else {
                titleSpannable = new SpannableString(username);
            }
            titleSpannable.setSpan(new ForegroundColorSpan(Color.RED), start,
                    start + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.lastMessageText.setText(titleSpannable);
        } else {
            // Without a direct hit in the name, the name's pinyin is searched for the item's own
            // pinyin string, not for the keyword.
            String pinyin = PinyinUtils2.toPinyin(username);
            start = pinyin.toLowerCase(Locale.ENGLISH).indexOf(
                    item.getPinyin().toLowerCase(Locale.ENGLISH));
            // Highlight the match within the pinyin string
            if (Character.isLetter(pinyin.toCharArray()[0]) && start >= 0) {
                pinyin = pinyin.replaceFirst(pinyin.substring(0, 1), pinyin
                        .substring(0, 1).toUpperCase());
                SpannableString titleSpannable = new SpannableString(pinyin);
                // The span runs for the keyword's length from start and is clamped to the string's
                // end. For example, start 5, keyword length 4 and pinyin length 8 give end 8
                // instead of 9.
                int end = Math.min(start + keyword.length(),
                        titleSpannable.length());
                titleSpannable.setSpan(
                        new ForegroundColorSpan(Color.RED),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.lastMessageText.setText(titleSpannable);
            } else {
                // Reached when the pinyin does not start with a letter or has no match. The text
                // is shown with its first character upper-cased and no color.
                pinyin = pinyin.substring(0, 1).toUpperCase()
                        + pinyin.substring(1);
                holder.lastMessageText.setText(pinyin);
            }
        }

        return convertView;
    }

    /**
     * Starts ChatActivity for the jid's XMPP URI. The second argument goes into the message_id
     * extra and the third into participant_name, and callers pass the note and the highlight in
     * that order.
     */
    final void openChat(final String Jid, String nickname, String photo,
                  int chatType) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.setData(Contact.makeXmppUri(Jid));
        intent.putExtra("message_id", nickname);
        intent.putExtra("chat_type", chatType);
        intent.putExtra("participant_name", photo);
        context.startActivity(intent);
    }

    /**
     * Picks a screen from the tapped item's type. Type 2 opens a personal vcard; 1 and 8 open the
     * user's own name card or an office vcard; 7 opens a customer-service vcard or a type 4 chat;
     * 4 opens a type 2 chat; 6 opens a chat typed from the jid. Any other type opens an office
     * vcard.
     */
    class ResultClickListener implements View.OnClickListener {
        final SearchItem item;

        ResultClickListener(SearchItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (item.getType() == 2) {// 个人
                Intent intent = new Intent(context, PersonalVcardActivity.class);
                intent.putExtra("jid", item.getJid());
                context.startActivity(intent);
            } else if (item.getType() == 1
                    || item.getType() == 8) {
                Intent intent = null;
                try {
                    // The bare form of the item's jid is compared with the logged-in bare user,
                    // and a match opens the user's own card. On RemoteException nothing opens.
                    if (StringUtils.parseBareAddress(item.getJid()).equals(coreService.getXmppConnection().getBareXmppUser())) {
                        intent = new Intent(context, MyNameCardActivity.class);
                    } else {
                        intent = new Intent(context, OfficeVcardActivity.class);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return;
                }
                intent.putExtra("jid", item.getJid());
                context.startActivity(intent);
            } else if (item.getType() == 7) {
                // The customer-service vcard opens only when the jid holds that address and the
                // public account table has it. The url extra falls back to an empty string.
                if (StringUtils.parseBareAddress(item.getJid()).contains("customerservice@jepublic") && PublicAccountDao.getInstance(context).hasJid("customerservice@jepublic")) {
                    Intent intent = new Intent(context, CustomerServiceVcardActivity.class);
                    intent.putExtra("jid", item.getJid());
                    String url = ConfigUtils.getConfigValue(context, "client.customerService.vcard.url");
                    intent.putExtra("url", TextUtils.isEmpty(url) ? "" : url);
                    context.startActivity(intent);
                } else {
                    ChatHelper.startChatActivity(context, ChatActivity.class, item.getJid(), item.getHighlight(), 4);
                }
            } else if (item.getType() == 4) {
                ChatHelper.startChatActivity(context, ChatActivity.class, item.getJid(), item.getHighlight(), 2);
            } else if (item.getType() == 6) {
                // Chat types: 1 single, 2 group, 4 public, 64 department, 1024 visitor
                if (item.getJid().contains("conference")) {
                    openChat(item.getJid(), item.getNote(), item.getHighlight(),
                            2);
                } else if (item.getJid().contains("@jepublic")) {
                    openChat(item.getJid(), item.getNote(), item.getHighlight(),
                            4);
                } else if (item.getJid().equals("system_message")) {
                    openChat(item.getJid(), item.getNote(), item.getHighlight(),
                            1);
                } else if (item.getJid().contains("@jevisitor")) {
                    // Visitor chats pass an empty message_id extra instead of the note.
                    openChat(item.getJid(), "", item.getHighlight(),
                            1024);
                } else if (item.getJid().contains("@")) {
                    openChat(item.getJid(), item.getNote(), item.getHighlight(),
                            1);
                } else {
                    openChat(item.getJid(), item.getNote(), item.getHighlight(),
                            64);
                }
            } else {
                Intent intent = new Intent(context, OfficeVcardActivity.class);
                intent.putExtra("jid", item.getJid());
                context.startActivity(intent);
            }
        }
    }
}
