/*
 * Finds rows in the PublicAccounts provider whose name or pinyin columns contain the key, and
 * turns each into a SearchItem of type 7. An all-digit key, or one PinyinUtils2.isPinyinInput
 * accepts, queries the name column. Any other key queries the pinyin and short_pinyin columns and
 * scores each row with a pooled PinyinMatch. Both queries add a "limit" URI parameter unless the
 * limit is -1.
 */
package com.renlelia.qixin.search;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.providers.PublicAccounts;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.PinyinUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactNameSearcher implements Searcher {

	private ContentResolver resolver;
	private Context context;

	private static final String[] PROJECTION_NAME = new String[] {
			"jid", "name", };
	private static final String[] PROJECTION_PINYIN = new String[] {
			"jid", "name", "pinyin",
			"short_pinyin", };
	/**
	 * Read once at construction. -1 leaves the URI bare, and any other value n is sent as "0,n",
	 * so 20 gives "0,20".
	 */
	private int limit = JeApplication.inputTimeout;
	private String excludeJid = null;

	public ContactNameSearcher(Context context, ContentResolver resolver) {
		this.resolver = resolver;
		this.context = context;
	}

	@Override
	public List<SearchItem> search(String key) {
		// Returns null rather than an empty list; SearchWorker checks for null before merging.
		if (null == resolver) {
			return null;
		}
		List<SearchItem> upshots = new ArrayList<SearchItem>();
		if (!ChatHelper.isDigitsOnly(key)) {
			if (PinyinUtils2.isPinyinInput(key)) {
				searchByName(key, upshots);
			} else {
				searchByPinyin(key, upshots);
			}
		} else {
			searchByName(key, upshots);
		}
		return upshots;
	}

	private void searchByName(String key, List<SearchItem> upshots) {
		Uri uri = (-1 == limit) ? PublicAccounts.CONTENT_URI
				: PublicAccounts.CONTENT_URI.buildUpon()
						.appendQueryParameter("limit", "0," + limit).build();
		// The 'M' escape goes before every %, _ and M of the key, so they match literally. For
		// example, key "li" becomes "%li%", which matches any name containing "li".
		String pattern = Searcher.containing(key);
		String selection = "name like ? ESCAPE 'M'";
		String[] selectionArgs = new String[] { pattern };
		if (null != excludeJid) {
			selection = selection + " and jid!=?";
			selectionArgs = new String[] { pattern, excludeJid };
		}
		Cursor cursor = resolver.query(uri, PROJECTION_NAME, selection,
				selectionArgs, null);
		// On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
		// runs.
		if (cursor != null && !cursor.isClosed()) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String jid = cursor.getString(cursor
						.getColumnIndex("jid"));
				String name = cursor.getString(cursor
						.getColumnIndex("name"));

				SearchItem item = new SearchItem(7,
						name, jid);
				// Name matches keep SearchItem's default score of -1, which ScoreComparator places
				// ahead of every PinyinMatch weight.
				item.setHighlight(name);

				upshots.add(item);
				cursor.moveToNext();
			}
			cursor.close();
		}
	}

	private void searchByPinyin(String key, List<SearchItem> upshots) {
		Uri uri;
		if (-1 == limit) {
			uri = PublicAccounts.CONTENT_URI;
		} else {
			uri = PublicAccounts.CONTENT_URI.buildUpon()
					.appendQueryParameter("limit", "0," + limit).build();
		}
		String pattern = Searcher.containing(key);
		String selection = "pinyin like ? ESCAPE 'M' or "
				+ "short_pinyin like ? ESCAPE 'M'";
		String[] selectionArgs = new String[] { pattern, pattern };

		if (null != excludeJid) {
			selection = selection + " and jid!=?";
			selectionArgs = new String[] { pattern, pattern, excludeJid };
		}
		Cursor cursor = resolver.query(uri, PROJECTION_PINYIN, selection,
				selectionArgs, null);
		if (cursor != null && !cursor.isClosed()) {
			key = key.toLowerCase(Locale.ENGLISH);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String jid = cursor.getString(cursor
						.getColumnIndex("jid"));
				String name = cursor.getString(cursor
						.getColumnIndex("name"));

				String shortPinyin = cursor.getString(cursor
						.getColumnIndex("short_pinyin"));
				String pinyin = cursor.getString(cursor
						.getColumnIndex("pinyin"));
				PinyinMatch pm = null;
				// Short pinyin wins when it contains the key, and its matched segment is
				// uppercased; a full-pinyin match keeps its lowercase segment, which becomes the
				// item name.
				if (shortPinyin.contains(key)) {
					pm = PinyinMatch.match(shortPinyin, key, true, ",");
					pm.matched = pm.matched.toUpperCase(Locale.ENGLISH);
				} else {
					pm = PinyinMatch.match(pinyin, key, true, ",");
				}

				SearchItem item = new SearchItem(7,
						pm.matched, jid);
				item.setHighlight(name);
				item.setScore(pm.score);
				// Recycled only after score and matched are copied, because recycle clears both
				// and pools the object for the next obtain.
				pm.recycle();
				upshots.add(item);
				cursor.moveToNext();
			}
			cursor.close();
		}
	}

}
