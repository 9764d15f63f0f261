/*
 * Searches the vcards of people who also have a contacts row and returns type 1 SearchItems.
 * search dispatches like the contact search: Chinese input goes to a nickname LIKE, other
 * non-digit input to pinyin or short pinyin, and digit-only input to a nickname-or-workCell query
 * plus, when flag bit 0x40 is set, a T9 key query. All of them add to one list. Every query
 * requires existContact != '', each item carries the avatar URL in its shortPinyin field, and the
 * three projections differ only in which searchable columns they fetch.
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
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *
 * 类VcardSearcher.java的实现描述：从好友中搜索
 */
public class VcardSearcher implements Searcher {
    private Context context;
    private final ContentResolver resolver;
    /**
     * -1 means no cap; other values are sent as limit=0,<limit>, e.g. 30 gives limit=0,30.
     */
    private int limit = JeApplication.inputTimeout;
    /**
     * When not null, rows with this jid are excluded from the nickname, pinyin and workCell
     * queries; the T9 query does not use it.
     */
    private String excludeJid = null;
    /**
     * Only bit 0x40 is read; it turns on the T9 pass for digit input.
     */
    private int flags = 0;

    /**
     * existContact is null when no contacts row has this jid, which makes existContact != '' not
     * true and drops the row.
     */
    private static final String[] nicknameProjection = new String[]{
            "jid", "nickname", "avatar_url",
            "(select contacts.jid from contacts where contacts.jid=vcards.jid) as existContact"
    };
    private static final String[] pinyinProjection = new String[]{
            "jid", "nickname", "pinyin", "short_pinyin", "avatar_url",
            "(select contacts.jid from contacts where contacts.jid=vcards.jid) as existContact"
    };
    private static final String[] phoneProjection = new String[]{
            "jid", "nickname", "workCell", "avatar_url",
            "(select contacts.jid from contacts where contacts.jid=vcards.jid) as existContact"
    };


    public VcardSearcher(Context context, ContentResolver resolver, int flags) {
        this.resolver = resolver;
        this.context = context;
        this.flags = flags;
    }

    @Override
    public List<SearchItem> search(String text) {
        // A missing resolver gives null, not an empty list.
        if (resolver == null) {
            return null;
        }

        List<SearchItem> tempList = new ArrayList<SearchItem>();
        if (!ChatHelper.isDigitsOnly(text)) {
            if (com.renlelia.qixin.utils.PinyinUtils2.containsChinese(text)) {
                searchByNickname(text, tempList);
            } else {
                searchByPinyin(text, tempList);
            }

        } else {
            searchByWorkCellOrNick(text, tempList);
            // Runs after the workCell pass, so one person can appear in both.
            if ((flags & 0x40) != 0) {
                searchByT9(text, tempList);
            }
        }

        return tempList;
    }

    private void searchByWorkCellOrNick(String text, List<SearchItem> tempList) {
        Uri uri;

        if (-1 == limit) {
            uri = Vcards.CONTENT_URI;
        } else {
            uri = Vcards.CONTENT_URI.buildUpon().appendQueryParameter("limit", "0," + limit).build();
        }

        // Digit-only input holds no % or _, so no escape clause is needed here.
        String value = "%" + text + "%";
        String selection = "existContact != '' AND (nickname like ? or workCell like ?)";
        String[] args = new String[]{value, value};

        // jid!=? comes after the closing parenthesis, so it applies to the whole condition, and
        // excludeJid is bound last.
        if (excludeJid != null) {
            selection += " and jid!=?";
            args = new String[]{value, value, excludeJid};
        }
        Cursor cursor = resolver.query(
                uri,
                phoneProjection,
                selection,
                args,
                null
        );

        if (cursor == null || cursor.isClosed()) {
            return;
        } else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String jid = cursor.getString(cursor.getColumnIndex("jid"));

                String avatar_url = cursor.getString(cursor.getColumnIndex("avatar_url"));

                String rawName = cursor.getString(cursor.getColumnIndex("nickname"));

                String name = resolveName(rawName);

                String phone = cursor.getString(cursor.getColumnIndex("workCell"));

                // Each column that contains text adds its own item, so a person matching on both
                // phone and nickname appears twice.
                if (!TextUtils.isEmpty(phone) && phone.contains(text)) {
                    PinyinMatch pinyinMatch = PinyinMatch.match(phone, text, true, ";");
                    SearchItem searchItem = new SearchItem(1,
                            pinyinMatch.matched, pinyinMatch.score, name, jid);
                    searchItem.setShortPinyin(avatar_url);
                    pinyinMatch.recycle();
                    tempList.add(searchItem);
                }
                // The resolved name is tested, so an empty nickname is checked as the unknown_name
                // text; names are matched with no separator.
                if (!TextUtils.isEmpty(name) && name.contains(text)) {
                    PinyinMatch pinyinMatch = PinyinMatch.match(name, text, false, null);
                    SearchItem searchItem = new SearchItem(1, pinyinMatch.matched,
                            pinyinMatch.score, name, jid);
                    searchItem.setShortPinyin(avatar_url);
                    pinyinMatch.recycle();
                    tempList.add(searchItem);
                }

                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    private void searchByT9(String text, List<SearchItem> tempList) {
        Uri uri;

        if (-1 == limit)
            uri = Vcards.CONTENT_URI;
        else
            uri = Vcards.CONTENT_URI.buildUpon()
                    .appendQueryParameter("limit", "0," + limit).build();

        String escape = "M";

        // e.g. text 46 gives %M46%, where the escape character before the first digit makes that
        // digit match literally.
        String value = "%" + escape + text + "%";

        // This pass adds no excludeJid clause.
        String selection = "existContact != '' AND t9key like ?  ESCAPE '" + escape + "' ";
        String[] args = new String[]{value};

        Cursor cursor = resolver.query(
                uri,
                pinyinProjection,
                selection,
                args,
                null);
        if (cursor == null || cursor.isClosed()) {
            return;
        } else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String jid = cursor.getString(cursor.getColumnIndex("jid"));
                String avatar_url = cursor.getString(cursor.getColumnIndex("avatar_url"));
                String rawName = cursor.getString(cursor.getColumnIndex("nickname"));

                String name = resolveName(rawName);
                String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
                String shortPinyin = cursor.getString(cursor.getColumnIndex("short_pinyin"));
                // Digit positions found in these keys are used as letter positions in the pinyin
                // strings, which relies on toT9Key producing one digit per letter.
                String pinyinKey = PinyinUtils.toT9Key(pinyin);
                String shortPinyinKey = PinyinUtils.toT9Key(shortPinyin);

                PinyinMatch pinyinMatch;
                SearchItem searchItem;
                // Short pinyin is tried before full pinyin, so each row adds at most one item, and
                // the letters under the typed digits are saved with setPinyin. Rows whose keys
                // contain neither add nothing.
                if (shortPinyinKey.contains(text)) {
                    int start = shortPinyinKey.indexOf(text);
                    int end = start + text.length();
                    String matchedPinyin = shortPinyin.substring(start, end);

                    pinyinMatch = PinyinMatch.match(shortPinyin, matchedPinyin, true, ",");
                    // Only the short-pinyin match is upper-cased.
                    pinyinMatch.matched = pinyinMatch.matched.toUpperCase(Locale.ENGLISH);
                    searchItem = new SearchItem(1, pinyinMatch.matched, jid);
                    searchItem.setHighlight(name);
                    searchItem.setShortPinyin(avatar_url);
                    searchItem.setScore(pinyinMatch.score);
                    searchItem.setPinyin(matchedPinyin);
                    pinyinMatch.recycle();
                    tempList.add(searchItem);
                } else if (pinyinKey.contains(text)) {
                    int start = pinyinKey.indexOf(text);
                    int end = start + text.length();
                    String matchedPinyin = pinyin.substring(start, end);

                    pinyinMatch = PinyinMatch.match(pinyin, matchedPinyin, true, ",");
                    searchItem = new SearchItem(1, pinyinMatch.matched, jid);
                    searchItem.setHighlight(name);
                    searchItem.setShortPinyin(avatar_url);
                    searchItem.setScore(pinyinMatch.score);
                    searchItem.setPinyin(matchedPinyin);
                    pinyinMatch.recycle();
                    tempList.add(searchItem);
                }

                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Returns rawName, or the unknown_name string when it is null or empty.
     */
    private String resolveName(String rawName) {
        if (TextUtils.isEmpty(rawName)) {
            return context.getResources().getString(R.string.unknown_name);
        } else {
            return rawName;
        }
    }

    private void searchByPinyin(String text, List<SearchItem> tempList) {
        Uri uri;

        if (-1 == limit)
            uri = Vcards.CONTENT_URI;
        else
            uri = Vcards.CONTENT_URI.buildUpon()
                    .appendQueryParameter("limit", "0," + limit).build();

        String escape = "M";
        String value = Searcher.containing(text);
        // The parenthesis is left open so that an optional jid!=? can go inside it before it is
        // closed below; the same escaped pattern is bound for pinyin and short_pinyin.
        String selection = "existContact != '' AND (pinyin like ?  ESCAPE '" + escape + "' or short_pinyin like ? ESCAPE '" + escape + "' ";
        String[] args = new String[]{value, value};

        if (excludeJid != null) {
            selection += " and jid!=?";
            args = new String[]{value, value, excludeJid};
        }

        // e.g. with excludeJid the selection reads: existContact != '' AND (pinyin like ? ESCAPE
        // 'M' or short_pinyin like ? ESCAPE 'M' and jid!=?).
        selection += ")";
        Cursor cursor = resolver.query(
                uri,
                pinyinProjection,
                selection,
                args,
                null);

        if (cursor == null || cursor.isClosed()) {
            return;
        } else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String jid = cursor.getString(cursor.getColumnIndex("jid"));
                String avatar_url = cursor.getString(cursor.getColumnIndex("avatar_url"));
                String rawName = cursor.getString(cursor.getColumnIndex("nickname"));
                String name = resolveName(rawName);
                String shortPinyin = cursor.getString(cursor.getColumnIndex("short_pinyin"));
                String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));

                PinyinMatch pinyinMatch;
                // A short-pinyin hit wins and is upper-cased; otherwise the full pinyin is
                // matched. contains is case-sensitive while LIKE ignores ASCII case, so a row
                // found by LIKE can still take the full-pinyin branch.
                if (shortPinyin.contains(text)) {
                    pinyinMatch = PinyinMatch.match(shortPinyin, text, true, ",");
                    pinyinMatch.matched = pinyinMatch.matched.toUpperCase(Locale.ENGLISH);
                } else {
                    pinyinMatch = PinyinMatch.match(pinyin, text, true, ",");
                }
                // Text is the matched pinyin, highlight the resolved name and score the match
                // score, all read before recycle.
                SearchItem searchItem = new SearchItem(1, pinyinMatch.matched, jid);
                searchItem.setHighlight(name);
                searchItem.setShortPinyin(avatar_url);
                searchItem.setScore(pinyinMatch.score);
                pinyinMatch.recycle();
                tempList.add(searchItem);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    private void searchByNickname(String text, List<SearchItem> tempList) {
        Uri uri;

        if (-1 == limit)
            uri = Vcards.CONTENT_URI;
        else
            uri = Vcards.CONTENT_URI.buildUpon()
                    .appendQueryParameter("limit", "0," + limit).build();

        String escape = "M";
        String value = Searcher.containing(text);

        // M escapes every %, _ and M in text, so they match literally.
        String params = "existContact != '' AND nickname like ?  ESCAPE '" + escape + "' ";

        // The pattern is bound first and excludeJid, when set, second, matching the placeholder
        // order.
        String[] args = new String[]{value};

        if (excludeJid != null) {
            params += " and jid!=?";
            args = new String[]{value, excludeJid};
        }

        Cursor cursor = resolver.query(
                uri,
                nicknameProjection,
                params,
                args,
                null);

        if (cursor == null || cursor.isClosed()) {
            return;
        } else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String jid = cursor.getString(cursor.getColumnIndex("jid"));
                String avatar_url = cursor.getString(cursor.getColumnIndex("avatar_url"));
                String rawName = cursor.getString(cursor.getColumnIndex("nickname"));

                String name = resolveName(rawName);

                // The resolved nickname is both the text and the highlight, and no score is set.
                SearchItem searchItem = new SearchItem(1, name, jid);
                searchItem.setHighlight(name);
                searchItem.setShortPinyin(avatar_url);
                tempList.add(searchItem);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }
}
