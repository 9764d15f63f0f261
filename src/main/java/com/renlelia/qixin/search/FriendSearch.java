/*
 * Searches vcards of people who also appear in the friends table and returns type-8 SearchItems,
 * with the avatar URL in the short-pinyin slot and empty nicknames replaced through nameOrDefault.
 * search() returns null when no resolver is set. Otherwise it sends a query with Chinese to a
 * nickname search, other non-digit text to a pinyin search, and digits to a combined nickname and
 * work-cell search. A T9 search follows the digit search when bit 64 of flags is set. Every query
 * goes through Vcards.CONTENT_URI with a limit parameter, unless limit is -1.
 */
package com.renlelia.qixin.search;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.providers.Vcards;
import com.renlelia.qixin.utils.PinyinUtils;
import com.renlelia.qixin.utils.PinyinUtils2;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FriendSearch
  implements Searcher
{
  /**
   * Each projection ends with a subquery that gives the friend's jid when a friends row exists and
   * NULL otherwise. The selections test existFriend != '', which is never true for NULL, so only
   * friends are returned.
   */
  private static final String[] nameColumns = { "jid", "nickname", "avatar_url", "(select friends.jid from friends where friends.jid=vcards.jid) as existFriend" };
  private static final String[] pinyinColumns = { "jid", "nickname", "pinyin", "short_pinyin", "avatar_url", "(select friends.jid from friends where friends.jid=vcards.jid) as existFriend" };
  private static final String[] workCellColumns = { "jid", "nickname", "workCell", "avatar_url", "(select friends.jid from friends where friends.jid=vcards.jid) as existFriend" };
  private int limit = JeApplication.inputTimeout;
  private String excludeJid = null;
  private Context context;
  /**
   * Bit 64 turns on the extra T9 pass for digit queries; no other bit is read here.
   */
  private int flags = 0;
  private final ContentResolver resolver;

  public FriendSearch(Context context, ContentResolver resolver, int flags)
  {
    this.resolver = resolver;
    this.context = context;
    this.flags = flags;
  }

  @Override
  public List<SearchItem> search(String q)
  {
    List out = null;
    if (this.resolver != null) {
      out = new ArrayList();
      if (!ChatHelper.isDigitsOnly(q)) {
        if (PinyinUtils2.containsChinese(q))
          searchByNicknameOnly(q, out);
        else
          searchByPinyinText(q, out);
      } else {
        // Nickname and work-cell items are added before any T9 items, so they come first in the
        // list.
        searchByNameOrCell(q, out);
        // digit queries may also be matched as T9 keys when the flag is set
        if ((this.flags & 64) != 0)
          searchByT9Key(q, out);
      }
    }
    return out;
  }

  private void searchByNameOrCell(String name, List<SearchItem> out)
  {
    Uri search_uri = -1 == this.limit ? Vcards.CONTENT_URI :
      Vcards.CONTENT_URI.buildUpon().appendQueryParameter("limit", "0," + this.limit).build();
    String selection = "existFriend != '' AND (nickname like ? or workCell like ?)";
    // These patterns use the raw query without Searcher.containing and carry no ESCAPE clause.
    String[] selection_args = { "%" + name + "%", "%" + name + "%" };
    if (this.excludeJid != null) {
      selection = selection + " and jid!=?";
      selection_args = new String[] { "%" + name + "%", "%" + name + "%", this.excludeJid };
    }
    Cursor cursor = this.resolver.query(search_uri, workCellColumns, selection, selection_args, null);
    if ((cursor != null) && (!cursor.isClosed())) {
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        String jid = cursor.getString(cursor.getColumnIndex("jid"));
        String avatar_uri = cursor.getString(cursor.getColumnIndex("avatar_url"));
        String nickname = nameOrDefault(cursor.getString(cursor.getColumnIndex("nickname")));
        String workCell = cursor.getString(cursor.getColumnIndex("workCell"));

        // A row can add two items: one for a work-cell hit, scored with ";" as the separator, and
        // one for a nickname hit. The nickname from nameOrDefault is never empty.
        if ((!TextUtils.isEmpty(workCell)) && (workCell.contains(name))) {
          PinyinMatch pm = PinyinMatch.match(workCell, name, true, ";");
          SearchItem item = new SearchItem(8, pm.matched, pm.score, nickname, jid);
          item.setShortPinyin(avatar_uri);
          pm.recycle();
          out.add(item);
        }
        if ((!TextUtils.isEmpty(nickname)) && (nickname.contains(name))) {
          PinyinMatch pmName = PinyinMatch.match(nickname, name, false, null);
          SearchItem item = new SearchItem(8, pmName.matched, pmName.score, nickname, jid);
          item.setShortPinyin(avatar_uri);
          pmName.recycle();
          out.add(item);
        }
        cursor.moveToNext();
      }
      cursor.close();
    }
  }

  /**
   * Filters on the database t9key column but reads the pinyin columns, then works out the match
   * position again in Java.
   */
  private void searchByT9Key(String t9key, List<SearchItem> out)
  {
    Uri search_uri = -1 == this.limit ? Vcards.CONTENT_URI :
      Vcards.CONTENT_URI.buildUpon().appendQueryParameter("limit", "0," + this.limit).build();

    String selection = "existFriend != '' AND t9key like ? ";
    // With ESCAPE 'M', the M makes the first key digit match literally, so the pattern behaves as
    // "contains t9key". For the key "74" the pattern is "%M74%".
    String[] selection_args = { "%M" + t9key + "%" };

    Cursor cursor = this.resolver.query(search_uri, pinyinColumns, selection + " ESCAPE 'M' ", selection_args, null);
    if ((cursor != null) && (!cursor.isClosed())) {
      PinyinMatch pm = null;
      SearchItem item = null;
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        String jid = cursor.getString(cursor.getColumnIndex("jid"));
        String avatar_uri = cursor.getString(cursor.getColumnIndex("avatar_url"));
        String nickname = nameOrDefault(cursor.getString(cursor.getColumnIndex("nickname")));
        String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
        String shortpinyin = cursor.getString(cursor.getColumnIndex("short_pinyin"));
        String pinyin0 = PinyinUtils.toT9Key(pinyin);
        String shortpinyin0 = PinyinUtils.toT9Key(shortpinyin);
        // Both letter strings are converted to T9 digits and searched, and the letters at the same
        // position give the letter key. For short pinyin "zs" and key "7", the T9 string is "97",
        // start is 1 and realT9key is "s". This depends on toT9Key giving one character per input
        // character. Short pinyin wins over full pinyin, only the first occurrence is used, and a
        // row matching neither adds nothing.
        if (shortpinyin0.contains(t9key)) {
          int start = shortpinyin0.indexOf(t9key);

          String realT9key = shortpinyin.substring(start, start + t9key.length());
          pm = PinyinMatch.match(shortpinyin, realT9key, true, ",");
          pm.matched = pm.matched.toUpperCase(Locale.ENGLISH);
          item = new SearchItem(8, pm.matched, jid);
          item.setHighlight(nickname);
          item.setShortPinyin(avatar_uri);
          item.setScore(pm.score);
          item.setPinyin(realT9key);
          pm.recycle();
          out.add(item);
        } else if (pinyin0.contains(t9key)) {
          int start = pinyin0.indexOf(t9key);
          String realT9key = pinyin.substring(start, start + t9key.length());
          pm = PinyinMatch.match(pinyin, realT9key, true, ",");
          item = new SearchItem(8, pm.matched, jid);
          item.setHighlight(nickname);
          item.setShortPinyin(avatar_uri);
          item.setScore(pm.score);
          item.setPinyin(realT9key);
          pm.recycle();
          out.add(item);
        }
        cursor.moveToNext();
      }
      cursor.close();
    }
  }

  private void searchByPinyinText(String t9key, List<SearchItem> out)
  {
    Uri search_uri = -1 == this.limit ? Vcards.CONTENT_URI :
      Vcards.CONTENT_URI.buildUpon().appendQueryParameter("limit", "0," + this.limit).build();
    // The parenthesis opened here is closed only after the optional excludeJid clause has been
    // appended, so the string is balanced either way.
    String selection = "existFriend != '' AND (pinyin like ?  ESCAPE 'M' or short_pinyin like ? ESCAPE 'M' ";
    String like = Searcher.containing(t9key);
    String[] selection_args = { like, like };
    if (this.excludeJid != null) {
      selection = selection + " and jid!=?";
      selection_args = new String[] { like, like, this.excludeJid };
    }
    selection = selection + ")";
    Cursor cursor = this.resolver.query(search_uri, pinyinColumns, selection, selection_args, null);
    if ((cursor != null) && (!cursor.isClosed())) {
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        String jid = cursor.getString(cursor.getColumnIndex("jid"));
        String avatar_uri = cursor.getString(cursor.getColumnIndex("avatar_url"));
        String nickname = nameOrDefault(cursor.getString(cursor.getColumnIndex("nickname")));
        String shortpinyin = cursor.getString(cursor.getColumnIndex("short_pinyin"));
        String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
        PinyinMatch pm = null;
        SearchItem item = null;
        // The key is not lowered before this test. A short-pinyin hit is matched there and shown
        // in upper case; otherwise the full pinyin is matched.
        if (shortpinyin.contains(t9key)) {
          pm = PinyinMatch.match(shortpinyin, t9key, true, ",");
          pm.matched = pm.matched.toUpperCase(Locale.ENGLISH);
        } else {
          pm = PinyinMatch.match(pinyin, t9key, true, ",");
        }
        item = new SearchItem(8, pm.matched, jid);
        item.setHighlight(nickname);
        item.setShortPinyin(avatar_uri);
        item.setScore(pm.score);
        pm.recycle();
        out.add(item);
        cursor.moveToNext();
      }
      cursor.close();
    }
  }

  /**
   * Used for queries containing Chinese; only the nickname is compared, through the escaped
   * pattern.
   */
  private void searchByNicknameOnly(String name, List<SearchItem> out) { Uri search_uri = -1 == this.limit ? Vcards.CONTENT_URI :
    Vcards.CONTENT_URI.buildUpon().appendQueryParameter("limit", "0," + this.limit).build();
    String selection = "existFriend != '' AND nickname like ?  ESCAPE 'M' ";
    String like = Searcher.containing(name);
    String[] selection_args = { like };
    if (this.excludeJid != null) {
      selection = selection + " and jid!=?";
      selection_args = new String[] { like, this.excludeJid };
    }
    Cursor cursor = this.resolver.query(search_uri, nameColumns, selection, selection_args, null);
    if ((cursor != null) && (!cursor.isClosed())) {
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        String jid = cursor.getString(cursor.getColumnIndex("jid"));
        String avatar_uri = cursor.getString(cursor.getColumnIndex("avatar_url"));
        String nickname = nameOrDefault(cursor.getString(cursor.getColumnIndex("nickname")));
        // Nickname-only hits get no PinyinMatch score.
        SearchItem item = new SearchItem(8, nickname, jid);
        item.setHighlight(nickname);
        item.setShortPinyin(avatar_uri);
        out.add(item);
        cursor.moveToNext();
      }
      cursor.close();
    } }

  /**
   * Null or empty names become the unknown_name string resource.
   */
  private String nameOrDefault(String name)
  {
    if (TextUtils.isEmpty(name))
      name = this.context.getResources().getString(R.string.unknown_name);
    return name;
  }
}
