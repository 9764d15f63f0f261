/*
 * Searches chat rooms whose subject, pinyin or short pinyin matches the query, and returns one
 * type-4 SearchItem per row, highlighted with the room subject. One escaped pattern from
 * Searcher.containing fills all three placeholders, each paired with an ESCAPE 'M' clause. Returns
 * null when no resolver is set.
 */
package com.renlelia.qixin.search;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.providers.ChatRoomsContract;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConversationSearch
  implements Searcher
{
  private static final String[] columns = { "jid", "subject", "pinyin", "short_pinyin" };
  private int limit =  JeApplication.inputTimeout;
  private final ContentResolver resolver;

  public ConversationSearch(ContentResolver resolver)
  {
    this.resolver = resolver;
  }

  @Override
  public List<SearchItem> search(String q)
  {
    List out = null;
    if (this.resolver != null) {
      out = new ArrayList();
      Uri search_uri = -1 == this.limit ? ChatRoomsContract.CONTENT_URI :
        ChatRoomsContract.CONTENT_URI.buildUpon().appendQueryParameter("limit", "0," + this.limit).build();
      String like = Searcher.containing(q);
      String[] selection_args = { like, like, like };
      Cursor cursor = this.resolver.query(search_uri, columns, "subject like ? ESCAPE 'M' or pinyin like ? ESCAPE 'M' or short_pinyin like ? ESCAPE 'M' ", selection_args, null);
      if ((cursor != null) && (!cursor.isClosed())) {
        PinyinMatch pm = null;
        SearchItem item = null;
        String query_lower = q.toLowerCase(Locale.ENGLISH);
        // An empty cursor makes moveToFirst fail and isAfterLast true, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          String jid = cursor.getString(cursor.getColumnIndex("jid"));
          String subject = cursor.getString(cursor.getColumnIndex("subject"));
          String shortpinyin = cursor.getString(cursor.getColumnIndex("short_pinyin"));
          String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
          // A short-pinyin hit wins: the match is run on the full pinyin and shown in upper case.
          // A pinyin hit is shown as is. Otherwise the row matched only on subject, and the
          // subject is shown without a score. For q "ZS", the lowered "zs" is tested against
          // short_pinyin first.
          if (shortpinyin.contains(query_lower)) {
            pm = PinyinMatch.match(pinyin, q, false, null);
            pm.matched = pm.matched.toUpperCase(Locale.ENGLISH);
            item = new SearchItem(4, pm.matched, jid);
            item.setScore(pm.score);
            pm.recycle();
          } else if (pinyin.contains(query_lower)) {
            pm = PinyinMatch.match(pinyin, q, false, null);
            item = new SearchItem(4, pm.matched, jid);
            item.setScore(pm.score);
            pm.recycle();
          } else {
            item = new SearchItem(4, subject, jid);
          }
          item.setHighlight(subject);
          out.add(item);
          cursor.moveToNext();
        }
        cursor.close();
      }
    }
    return out;
  }
}
