/*
 * Searches message bodies through a ContentResolver and returns one type 6 SearchItem per matching
 * message row. search runs a single escaped LIKE query on body, with a projection that also pulls
 * an avatar URL for the participant. For each row it prefixes the body with the speaker when the
 * conversation is a group, turns the formatted time into the sort key, and resolves the
 * participant into a display name for the highlight. A missing resolver yields null; a null or
 * closed cursor yields an empty list.
 */
package com.renlelia.qixin.search;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.providers.ChatRoomProvider;
import com.renlelia.qixin.providers.MessagesContract;
import com.renlelia.qixin.providers.PublicAccountDao;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.utils.DateUtils;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类MessageSearcher.java的实现描述：从消息进行搜索
 */
public class MessageSearcher implements Searcher {
    /**
     * The last column is a scalar subquery over four tables joined with UNION ALL. It matches the
     * participant against jid, or against tid for tenements, and is null when no table holds the
     * participant.
     */
    private static final String[] projection = new String[]{
            "participant", "body", "timestamp", "packetid", "senderId", "senderName",
            "(SELECT vcards.avatar_url FROM vcards WHERE vcards.jid=messages.participant"
                    + " UNION ALL " +
                    "SELECT chatRooms.avatar_url FROM chatRooms WHERE chatRooms.jid=messages.participant"
                    + "  UNION ALL " +
                    "SELECT tenements.icon FROM tenements WHERE tenements.tid=messages.participant"
                    + "  UNION ALL " +
                    "SELECT publicAccounts.icon_small_url FROM publicAccounts WHERE publicAccounts.jid=messages.participant"
                    + ") as avatar_url"
    };

    private final ContentResolver resolver;
    private Context context;
    /**
     * -1 disables the row cap; other values go to the provider as limit=0,<limit>.
     */
    private int limit = JeApplication.inputTimeout;

    public MessageSearcher(ContentResolver resolver, Context context) {
        this.resolver = resolver;
        this.context = context;
    }

    @Override
    public List<SearchItem> search(String text) {
        if (resolver == null) {
            return null;
        }

        List<SearchItem> tempList = new ArrayList<SearchItem>();

        Uri uri;

        if (-1 == limit) {
            uri = MessagesContract.CONTENT_URI;
        } else {
            uri = MessagesContract.CONTENT_URI.buildUpon()
                    .appendQueryParameter("limit", "0," + limit).build();
        }

        String escape = "M";
        // The escape character sits before every %, _ and escape character in text, so they
        // match literally: "_ab" becomes "%M_ab%".
        String value = Searcher.containing(text);
        Cursor cursor = resolver.query(
                uri,
                projection,
                "body like ? ESCAPE '" + escape + "' ",
                new String[]{value},
                null
        );

        // Unlike a missing resolver, a failed query still returns the empty list.
        if (cursor == null || cursor.isClosed()) {
            return tempList;
        } else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String jid = cursor.getString(cursor.getColumnIndex("participant"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                String packetId = cursor.getString(cursor.getColumnIndex("packetid"));
                String sendId = cursor.getString(cursor.getColumnIndex("senderId"));
                String sendName = cursor.getString(cursor.getColumnIndex("senderName"));
                String timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
                String avatar_url = cursor.getString(cursor.getColumnIndex("avatar_url"));
                // The formatted time, not the raw timestamp, becomes the sort key, after its
                // yesterday text is swapped for the localized string.
                String timeStamp = DateUtils.formatTime(timestamp);

                body = formatRoomBody(body, sendId, sendName, jid);
                // The item carries the possibly prefixed body, the participant jid and the packet
                // id.
                SearchItem searchItem = new SearchItem(6, body, jid, packetId);
                searchItem.setHighlight(resolveName(jid));
                //yesterday做特殊处理
                timeStamp = timeStamp.replace("yesterday", context.getString(R.string.yesterday_text));
                searchItem.setSortKey(timeStamp);
                // The avatar URL is stored in the item's shortPinyin field.
                searchItem.setShortPinyin(avatar_url);
                tempList.add(searchItem);

                cursor.moveToNext();
            }

            cursor.close();
        }

        return tempList;
    }

    /**
     * 获取名称
     */
    private String resolveName(String jid) {
        String name;

        // The name source is chosen from the jid: room subject when it contains jeconference,
        // public account name for @jepublic, vcard nickname otherwise. An empty result falls back
        // to unknown_name.
        if (jid.contains("jeconference")) {
            name = ChatRoomProvider.getInstance(context).getRoomSubject(jid);
        } else if (jid.contains("@jepublic")) {
            name = PublicAccountDao.getInstance(context).getName(jid);
        } else {
            name = VcardHelper.getInstance(context).getNickName(jid);
        }


        if (TextUtils.isEmpty(name)) {
            name = context.getResources().getString(R.string.unknown_name);
        }

        return name;
    }

    /**
     * 对会话群搜索message进行格式化处理
     *
     * @param body   消息内容
     * @param sendId 发送者ID
     * @param sendName 发送者Name
     * @param jid    可能是单人会话，也可能是群会话
     */
    private String formatRoomBody(String body, String sendId, String sendName, String jid) {
        // Only jids containing @jeconference get a prefix; the session_room_who_say format takes
        // the speaker, then the body. An empty senderName is shown with the myself string.
        // Otherwise the speaker is the vcard nickname of sendId, not senderName itself.
        if (jid.contains("@jeconference")) {
            if (TextUtils.isEmpty(sendName)){
                body = String.format(context.getString(R.string.session_room_who_say), context.getString(R.string.myself), body);
            } else {
                body = String.format(context.getString(R.string.session_room_who_say), VcardHelper.getInstance(context).getNickName(sendId), body);
            }
        }
        return body;
    }
}
