/*
 * Searches stored contact extension values for a digit query and turns each hit into a contact
 * SearchItem. search() returns null when there is no ContentResolver. It returns an empty list for
 * queries that ChatHelper.isDigitsOnly rejects. Otherwise queryCallNumbers builds a selection over
 * ContactExtsContract, optionally narrowed by tid and excludeJid, re-checks each row in Java and
 * scores it with PinyinMatch.
 */
package com.renlelia.qixin.search;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.providers.ContactExtsContract;
import com.renlelia.qixin.utils.ChatHelper;

import java.util.ArrayList;
import java.util.List;

public class CallNumberSearch
  implements Searcher
{
  /**
   * The name, avatarUrl and category columns are correlated subqueries on vcards and tenementexts,
   * keyed by the row's jid, tid and extid. The selection filters on the category alias, so that
   * column must stay in this projection.
   */
  private static final String[] columns = { "jid", "value", "showmode", "(SELECT vcards.nickname FROM vcards WHERE vcards.jid=contactexts.jid) AS name", "(SELECT vcards.avatar_url FROM vcards WHERE vcards.jid=contactexts.jid) AS avatarUrl", "(SELECT tenementexts.category FROM tenementexts WHERE tenementexts.tid=contactexts.tid AND tenementexts.extid = contactexts.extid) AS category" };
  private String excludeJid = null;
  private Context context;
  /**
   * When this is -1 the limit query parameter is left off the URI; otherwise it is sent as
   * "0,<limit>".
   */
  private int limit = JeApplication.inputTimeout;
  private final ContentResolver resolver;
  private String tid;

  public CallNumberSearch (Context context, ContentResolver resolver) {
    this.resolver = resolver;
    this.context = context;
  }

  public CallNumberSearch (Context context, ContentResolver resolver, String tid) {
    this.context = context;
    this.resolver = resolver;
    this.tid = tid;
  }

  @Override
  public List<SearchItem> search(String q)
  {
    List out = null;
    if (this.resolver != null) {
      out = new ArrayList();
      if (ChatHelper.isDigitsOnly(q))
        queryCallNumbers(q, out);
    }
    return out;
  }

  private void queryCallNumbers(String q, List<SearchItem> out)
  {
    Uri search_uri = -1 == this.limit ? ContactExtsContract.CONTENT_URI :
      ContactExtsContract.CONTENT_URI.buildUpon().appendQueryParameter("limit", "0," + this.limit).build();
    String where = "value LIKE ? AND category LIKE 'callNum%' AND showmode = 'show'";
    String[] selection_args = { "%" + q + "%" };
    // With a tid, the placeholder order becomes tid first and then the pattern, so the argument
    // array is rebuilt in that order. For tid "t1" and q "138" it is {"t1", "%138%"}.
    if (!TextUtils.isEmpty(tid)) {
      where = "tid = ? AND " + "value LIKE ? AND category LIKE 'callNum%' AND showmode = 'show'";
      selection_args = new String[] { tid, "%" + q + "%" };
    }
    if (this.excludeJid != null) {
      where = where + " and jid!=?";
      if(!TextUtils.isEmpty(tid))
        selection_args = new String[] { tid, "%" + q + "%", this.excludeJid };
      else
        selection_args = new String[] { "%" + q + "%", this.excludeJid };
    }
    Cursor cursor = this.resolver.query(search_uri, columns, where, selection_args, null);
    if ((cursor != null) && (!cursor.isClosed())) {
      PinyinMatch pm = null;
      int jidIndex = cursor.getColumnIndex("jid");
      int valueIndex = cursor.getColumnIndex("value");
      int nameIndex = cursor.getColumnIndex("name");
      int avatarIndex = cursor.getColumnIndex("avatarUrl");
      while (cursor.moveToNext()) {
        String jid = cursor.getString(jidIndex);
        String value = cursor.getString(valueIndex);
        String name = cursor.getString(nameIndex);
        String avatarUrl = cursor.getString(avatarIndex);

        // Only values that contain q produce an item, and the avatar URL is stored in the
        // short-pinyin slot. The match is recycled only after its matched text and score are
        // copied into the item.
        if ((!TextUtils.isEmpty(value)) && (value.contains(q))) {
          pm = PinyinMatch.match(value, q, true, ";");
          SearchItem item = new SearchItem(1, pm.matched, pm.score, name, jid);
          item.setShortPinyin(avatarUrl);
          pm.recycle();
          out.add(item);
        }
      }
      cursor.close();
    }
  }
}
