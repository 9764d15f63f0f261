/*
 * Stores and reads public accounts as rows behind PublicAccounts.CONTENT_URI through the app's
 * content resolver, turning PublicAccount objects into ContentValues and cursor rows back into
 * objects. One lazily created instance keeps the application context, which every method uses to
 * reach the resolver. Writes derive full and short pinyin from the name and join admin jids into
 * one comma-terminated string; getByJid splits that string back and turns each admin jid into a
 * nickname through VcardHelper. Single-value lookups by jid fall back to "", false or null when no
 * row matches.
 */
package com.renlelia.qixin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renlelia.qixin.service.PublicAccount;
import com.renlelia.qixin.utils.PinyinUtils2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PublicAccountDao {
  private static final String TAG = PublicAccountDao.class.getSimpleName();

  /**
   * Created on the first getInstance call and then returned to every caller for the life of the
   * process.
   */
  private static PublicAccountDao instance;
  /**
   * Always the application context, so the shared instance never holds on to an activity.
   */
  private Context context;

  private PublicAccountDao(Context context) {
    this.context = context.getApplicationContext();
  }

  /**
   * Double-checked locking: the context argument matters only on the first call that creates the
   * instance, and later calls ignore it.
   */
  public static PublicAccountDao getInstance(Context context) {
    if (instance == null) {
      synchronized (PublicAccountDao.class) {
        if (instance == null) {
          instance = new PublicAccountDao(context.getApplicationContext());
        }
      }
    }
    return instance;
  }

  /**
   * Booleans are stored as 1 or 0, and admins are joined with a comma after each jid, so ["a","b"]
   * becomes "a,b," and an empty list becomes "". A null admin list makes the for-each throw
   * NullPointerException before anything is inserted.
   */
  public void insert(PublicAccount account) {
    ContentValues cv = new ContentValues(32);
    cv.put("jid", account.getJid());
    cv.put("name", account.getName());
    cv.put("icon_small_url", account.getIconUrl());
    cv.put("description", account.getDescription());
    cv.put("creation_date", account.getCreationDate());
    cv.put("modification_date", account.getModificationDate());
    cv.put("type", account.getType());
    cv.put("isInteractive", account.isInteractive() ? 1 : 0);
    cv.put("isPresenceEnabled", account.isPresenceEnabled() ? 1 : 0);
    cv.put("isCompeleted", account.isCompeleted() ? 1 : 0);
    cv.put("status", account.getStatus());
    cv.put("status_update_time", account.getStatusUpdateTime());
    // Both pinyin forms are computed from the name at write time; the read methods return these
    // stored values and never recompute them.
    cv.put("pinyin", PinyinUtils2.toPinyin(account.getName()));
    cv.put("short_pinyin", PinyinUtils2.toShortPinyin(account.getName()));
    cv.put("tenement_id", account.getTenementId());
    StringBuilder builder = new StringBuilder("");
    for (String jid : account.getAdmins()) {
      builder.append(jid).append(",");
    }
    cv.put("admins", builder.toString());
    context.getContentResolver().insert(PublicAccounts.CONTENT_URI, cv);
  }

  /**
   * Builds the same columns as insert for every account and sends them all in one bulkInsert; the
   * array is sized to the list, so every slot is filled.
   */
  public void insertAll(List<PublicAccount> accounts) {
    int index = 0;
    ContentValues[] cvs = new ContentValues[accounts.size()];
    for (PublicAccount account : accounts) {
      ContentValues cv = new ContentValues(32);
      cv.put("jid", account.getJid());
      cv.put("name", account.getName());
      cv.put("icon_small_url", account.getIconUrl());
      cv.put("description", account.getDescription());
      cv.put("creation_date", account.getCreationDate());
      cv.put("modification_date", account.getModificationDate());
      cv.put("type", account.getType());
      cv.put("isInteractive", account.isInteractive() ? 1 : 0);
      cv.put("isPresenceEnabled", account.isPresenceEnabled() ? 1 : 0);
      cv.put("isCompeleted", account.isCompeleted() ? 1 : 0);
      cv.put("status", account.getStatus());
      cv.put("status_update_time", account.getStatusUpdateTime());
      cv.put("pinyin", PinyinUtils2.toPinyin(account.getName()));
      cv.put("short_pinyin", PinyinUtils2.toShortPinyin(account.getName()));
      cv.put("tenement_id", account.getTenementId());
      // The row is placed in the array before admins is added, which still works because the array
      // holds the same ContentValues object that the later put changes.
      cvs[index++] = cv;
      StringBuilder builder = new StringBuilder("");
      for (String jid : account.getAdmins()) {
        builder.append(jid).append(",");
      }
      cv.put("admins", builder.toString());
    }
    context.getContentResolver().bulkInsert(PublicAccounts.CONTENT_URI, cvs);
  }

  /**
   * Removes every row whose jid equals the argument exactly; if no row matches, nothing changes.
   */
  public void delete(String jid) {
    String where = "jid=?";
    String[] selectionArgs = {jid};
    context.getContentResolver().delete(PublicAccounts.CONTENT_URI, where, selectionArgs);
  }

  /**
   * @return 获取公众账号数据
   */
  public ArrayList<PublicAccount> getAll() {
    ArrayList<PublicAccount> accounts = new ArrayList<>();
    // Passing a null projection returns all columns, ordered by _id ascending. A null cursor gives
    // an empty list.
    Cursor cursor = context.getContentResolver().query(PublicAccounts.CONTENT_URI,
        null, null, null, "_id ASC"
    );
    if (cursor != null) {
      while (cursor.moveToNext()) {
        // The getAll mapping fills the basic fields and pinyin but does not read admins or
        // tenement_id; only getByJid restores those.
        PublicAccount account = new PublicAccount(cursor.getString(cursor.getColumnIndex(
            "jid"
        )));
        account.setName(cursor.getString(cursor.getColumnIndex("name")));
        account.setDescription(
            cursor.getString(cursor.getColumnIndex("description"))
        );
        account.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_small_url")));
        account.setCreationDate(
            cursor.getString(cursor.getColumnIndex("creation_date"))
        );
        account.setModificationDate(
            cursor.getString(cursor.getColumnIndex("modification_date"))
        );
        account.setType(cursor.getString(cursor.getColumnIndex("type")));
        // A stored value counts as true only when it equals exactly 1, which matches the 1/0
        // written by insert.
        account.setInteractive(
            cursor.getInt(cursor.getColumnIndex("isInteractive")) == 1
        );
        account.setPresenceEnabled(
            cursor.getInt(cursor.getColumnIndex("isPresenceEnabled")) == 1
        );
        account.setCompeleted(
            cursor.getInt(cursor.getColumnIndex("isCompeleted")) == 1
        );
        account.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
        account.setShortPinyin(
            cursor.getString(cursor.getColumnIndex("short_pinyin"))
        );
        account.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        account.setStatusUpdateTime(
            cursor.getString(cursor.getColumnIndex("status_update_time"))
        );
        accounts.add(account);
      }
      cursor.close();
    }
    return accounts;
  }

  /**
   * The projection has only the jid column, so column 0 is always the jid.
   */
  public List<String> getAllJids() {
    List<String> jids = new ArrayList<>();
    Cursor cursor = context.getContentResolver().query(PublicAccounts.CONTENT_URI,
        new String[]{"jid"}, null, null, "_id ASC"
    );
    if (cursor != null) {
      while (cursor.moveToNext()) {
        jids.add(cursor.getString(0));
      }
      cursor.close();
    }
    return jids;
  }

  /**
   * 通过jid获取公众帐号
   *
   * @param jid 公众帐号的jid
   * @return 公众帐号, 没有返回null
   */
  public PublicAccount getByJid(String jid) {
    // Returns null when the cursor is null or empty. When there are several matching rows, only
    // the first is read.
    PublicAccount account = null;
    String where = "jid=?";
    String[] selectionArgs = {jid};
    Cursor cursor =
        context.getContentResolver().query(PublicAccounts.CONTENT_URI, null, where, selectionArgs, null);
    if (cursor != null && cursor.getCount() > 0) {
      // The account takes the jid that was passed in instead of reading it from the row, which is
      // safe because the selection requires an exact match.
      account = new PublicAccount(jid);
      if (cursor.moveToNext()) {
        account.setName(cursor.getString(cursor.getColumnIndex("name")));
        account.setDescription(
            cursor.getString(cursor.getColumnIndex("description"))
        );
        account.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_small_url")));
        account.setCreationDate(
            cursor.getString(cursor.getColumnIndex("creation_date"))
        );
        account.setModificationDate(
            cursor.getString(cursor.getColumnIndex("modification_date"))
        );
        account.setType(cursor.getString(cursor.getColumnIndex("type")));
        account.setInteractive(
            cursor.getInt(cursor.getColumnIndex("isInteractive")) == 1
        );
        account.setPresenceEnabled(
            cursor.getInt(cursor.getColumnIndex("isPresenceEnabled")) == 1
        );
        account.setCompeleted(
            cursor.getInt(cursor.getColumnIndex("isCompeleted")) == 1
        );
        account.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
        account.setShortPinyin(
            cursor.getString(cursor.getColumnIndex("short_pinyin"))
        );
        account.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        account.setStatusUpdateTime(
            cursor.getString(cursor.getColumnIndex("status_update_time"))
        );
        account.setAdminJids(cursor.getString(cursor.getColumnIndex("admins")));
        account.setTenementId(cursor.getString(cursor.getColumnIndex("tenement_id")));
        // split drops trailing empty strings, so the stored "a,b," gives ["a","b"] with no empty
        // entry. The admin list then holds nicknames, while getAdminJids keeps the raw joined
        // string.
        if (account.getAdminJids() != null && account.getAdminJids().length() > 0) {
          for (String adminJid : account.getAdminJids().split(",")) {
            account.addAdmins(VcardHelper.getInstance(context).getNickName(adminJid));
          }
        }
      }
      cursor.close();
    } else if (cursor != null) {
      // An empty cursor skips the mapping but still has to be closed here.
      cursor.close();
    }
    return account;
  }

  /**
   * 通过jid修改公众帐号在线状态
   *
   * @param jid    公众帐号的jid
   * @param status 在线状态
   */
  public void updateStatus(String jid, int status) {
    // The update time is the current epoch milliseconds stored as a string, and every row with
    // this jid gets the new status. If no row matches, nothing changes.
    ContentValues cv = new ContentValues();
    cv.put("status", status);
    cv.put("status_update_time", String.valueOf(new Date().getTime()));
    String where = "jid=?";
    String[] selectionArgs = {jid};
    context.getContentResolver().update(PublicAccounts.CONTENT_URI, cv, where, selectionArgs);
  }

  /**
   * 根据jid获取公众帐号拼音
   *
   * @param jid 公众帐号的jid
   * @return 公众帐号的拼音, 没有返回""
   */
  public String getPinyin(String jid) {
    // A null or empty jid skips the query and returns "". If several rows match, the loop keeps
    // the last one's pinyin.
    String pinyin = "";
    if (!TextUtils.isEmpty(jid)) {
      String where = "jid=?";
      String[] selectionArgs = {jid};
      Cursor cursor =
          context.getContentResolver().query(PublicAccounts.CONTENT_URI, null, where, selectionArgs, null);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
        }
        cursor.close();
      }
    }
    return pinyin;
  }

  /**
   * 查询标题
   */
  public String getName(String jid) {
    // Same pattern as getPinyin, but with a one-column projection, so index 0 is the name; the
    // method returns "" for an empty jid or when no row matches.
    String name = "";
    if (!TextUtils.isEmpty(jid)) {
      String where = "jid=?";
      String[] selectionArgs = {jid};
      String[] projection = {"name"};
      Cursor cursor = context.getContentResolver().query(PublicAccounts.CONTENT_URI, projection, where,
          selectionArgs, null
      );
      if (cursor != null) {
        while (cursor.moveToNext()) {
          name = cursor.getString(0);
        }
        cursor.close();
      }
    }
    return name;
  }

  /**
   * 根据jid查询图标Url
   *
   * @param jid 公众帐号的jid
   * @return 公众帐号图标Url, 没有返回""
   */
  public String getIconUrl(String jid) {
    // Returns "" for an empty jid or when no row matches; otherwise it returns the last matching
    // row's icon_small_url.
    String iconUrl = "";
    if (!TextUtils.isEmpty(jid)) {
      String where = "jid=?";
      String[] selectionArgs = {jid};
      Cursor cursor =
          context.getContentResolver().query(PublicAccounts.CONTENT_URI, null, where, selectionArgs, null);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          iconUrl = cursor.getString(cursor.getColumnIndex("icon_small_url"));
        }
        cursor.close();
      }
    }
    return iconUrl;
  }

  /**
   * 判断公众号是否存在
   */
  public boolean hasJid(String jid) {
    boolean result = false;
    if (jid != null) {
      // The jid is wrapped in % on both sides, so it matches anywhere inside a stored jid: "abc"
      // finds "xabcx". Any % or _ in the argument also acts as a LIKE wildcard. A null jid returns
      // false without a query.
      String where = "jid like ?";
      String[] selectionArgs = {"%" + jid + "%"};
      Cursor cursor = context.getContentResolver().query(PublicAccounts.CONTENT_URI,
          new String[]{"jid"}, where, selectionArgs, null
      );
      if (cursor != null) {
        result = cursor.getCount() > 0;
        cursor.close();
      }
    }
    return result;
  }

  /**
   * 判断公众号tenement_id是否存在
   */
  public boolean hasTenementId(String tenementId) {
    boolean result = false;
    if (tenementId != null) {
      // tenement_id holds one id or several joined with commas; commas around both sides make
      // the id match only a whole list item, so "100" does not match "1001".
      String where = "',' || tenement_id || ',' like ?";
      // For example, tenementId "100" gives the pattern "%,100,%", which matches the stored
      // "7,100" because it is compared as ",7,100,".
      String[] selectionArgs = {"%," + tenementId + ",%"};
      Cursor cursor =
          context.getContentResolver().query(PublicAccounts.CONTENT_URI, null, where, selectionArgs, null);
      if (cursor != null) {
        // moveToNext returns true when there is at least one matching row; a null cursor leaves
        // the result false.
        result = cursor.moveToNext();
        cursor.close();
      }
    }
    return result;
  }

  /**
   * 获取公众帐号是否为交互式
   *
   * @param jid 公众帐号的jid
   * @return 是否为交互式
   */
  public boolean isInteractive(String jid) {
    // Returns false for an empty jid or when no row matches; if there are several rows, the last
    // one decides.
    boolean isInteractive = false;
    if (!TextUtils.isEmpty(jid)) {
      String where = "jid=?";
      String[] selectionArgs = {jid};
      Cursor cursor =
          context.getContentResolver().query(PublicAccounts.CONTENT_URI, null, where, selectionArgs, null);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          isInteractive =
              cursor.getInt(cursor.getColumnIndex("isInteractive")) == 1;
        }
        cursor.close();
      }
    }
    return isInteractive;
  }
}
