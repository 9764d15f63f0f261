/*
 * Searches offline file records by file name and returns one type-6 SearchItem per row, keyed by
 * peer and oid. For each row, formatSender supplies the display text and resolveName supplies the
 * highlight from the peer. The sort key is the formatted timestamp with "yesterday" replaced by
 * the localized string. Returns null when no resolver is set.
 */
package com.renlelia.qixin.search;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.providers.ChatRoomProvider;
import com.renlelia.qixin.providers.ContactDao;
import com.renlelia.qixin.providers.OfflineFiles;
import com.renlelia.qixin.providers.PublicAccountDao;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.utils.DateUtils;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

public class FileMessageSearch
  implements Searcher
{
  private static final String[] columns = { "peer", "filename", "timestamp", "oid", "senderId", "senderName" };
  private int limit = JeApplication.inputTimeout;
  private final ContentResolver resolver;
  private Context context;

  public FileMessageSearch(ContentResolver resolver, Context context)
  {
    this.resolver = resolver;
    this.context = context;
  }

  @Override
  public List<SearchItem> search(String q)
  {
    List out = null;
    if (this.resolver != null) {
      out = new ArrayList();
      Uri search_uri = -1 == this.limit ? OfflineFiles.CONTENT_URI :
        OfflineFiles.CONTENT_URI.buildUpon().appendQueryParameter("limit", "0," + this.limit).build();
      String[] selection_args = { Searcher.containing(q) };
      Cursor cursor = this.resolver.query(search_uri, columns, "filename like ? ESCAPE 'M' ", selection_args, null);
      if ((cursor != null) && (!cursor.isClosed())) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          String peer = cursor.getString(cursor.getColumnIndex("peer"));
          String filename = cursor.getString(cursor.getColumnIndex("filename"));
          String oid = cursor.getString(cursor.getColumnIndex("oid"));
          String senderId = cursor.getString(cursor.getColumnIndex("senderId"));
          String senderName = cursor.getString(cursor.getColumnIndex("senderName"));
          String timestamp = DateUtils.formatTime(cursor.getString(cursor.getColumnIndex("timestamp")));
          SearchItem item = new SearchItem(6, formatSender(filename, senderId, senderName, peer), peer, oid);
          item.setHighlight(resolveName(peer));
          item.setSortKey(timestamp.replace("yesterday", this.context.getString(R.string.yesterday_text)));
          out.add(item);
          cursor.moveToNext();
        }
        cursor.close();
      }
    }
    return out;
  }

  private String resolveName(String jid) {
    if (jid.contains("jeconference"))
      return ChatRoomProvider.getInstance(this.context).getRoomSubject(jid);
    else if (jid.contains("@jepublic")) {
      return PublicAccountDao.getInstance(this.context).getName(jid);
    }
    return ContactDao.getInstance(this.context).getName(jid);
  }

  private String formatSender(String filename, String senderId, String senderName, String peer)
  {
    String out = filename;
    if (peer.contains("@jeconference"))
      if (TextUtils.isEmpty(senderName)) {
        out = String.format(this.context.getString(R.string.session_room_who_say), new Object[] { this.context.getString(R.string.myself), filename });
      }
      else
      {
        String sendername = VcardHelper.getInstance(this.context).getNickName(senderId);
        out = String.format(this.context.getString(R.string.session_room_who_say), new Object[] { sendername, filename });
      }
    return out;
  }
}
