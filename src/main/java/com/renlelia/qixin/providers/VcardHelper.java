/*
 * Stores contact cards in the vcards table and looks them up again. Most reads and writes go
 * through the content resolver at Vcards.CONTENT_URI, while the two contact-list queries run raw
 * SQL joins on the database held by UserDataProvider. saveVcards flattens each Vcard into one row,
 * single-column getters look values up by jid, nickname or phone number, and getVcard and
 * getVcardBrief rebuild Vcard objects from a row. Number lookups are chained: getJidByNumber tries
 * the workPager column, then a scan of semicolon-separated workCell values, then
 * TenementMemberDao, and getNickNameByNumber and getPhoneType follow a similar order. Every query
 * uses the application context kept by the constructor, which lets one shared instance from
 * getInstance serve all callers.
 */
package com.renlelia.qixin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.service.PhoneNum;
import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.qixin.utils.PinyinUtils;
import com.renlelia.qixin.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class VcardHelper {
	/**
	 * Shared instance, created on the first getInstance call and never replaced afterwards.
	 */
	private static VcardHelper instance;
	/**
	 * Only the application context is held, so the long-lived static instance does not keep an
	 * Activity alive.
	 */
	private Context appContext;
	
	public VcardHelper(Context appContext) {
		this.appContext = appContext.getApplicationContext();
	}
	
	/**
	 * The outer null check skips the lock once the instance exists, and the inner check stops two
	 * threads that both saw null from each building one. Once the instance exists, the context
	 * passed by later callers is ignored.
	 */
	public static VcardHelper getInstance(Context context) {
		if(instance == null) {
			synchronized (VcardHelper.class) {
				if(instance == null) {
					instance = new VcardHelper(context.getApplicationContext());
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * 将Vcard对象插入数据库vcards表中
	 * @param vcards
	 */
	public void saveVcards(List<Vcard> vcards) {
		// The array is sized to the list and i advances once per card, so bulkInsert receives
		// exactly one row per Vcard. An empty list gives an empty array, and a null list fails at
		// vcards.size().
		int i = 0;
		ContentValues[] valuesArray = new ContentValues[vcards.size()];
		
		for (Vcard vcard : vcards) {
			// The capacity is only a sizing hint, and the loop stores 14 columns.
			ContentValues values = new ContentValues(16);
			// Null fields are written as empty strings, so rows from this method never hold SQL
			// NULL in these columns, and the string getters below read "" for them.
			values.put("jid", vcard.getJid() == null ? "" : vcard.getJid());
		    values.put("nickname", vcard.getNickName() == null ? "" : vcard.getNickName());
		    values.put("sex", vcard.getSex() == null ? "" : vcard.getSex());
		    values.put("signatrue", vcard.getSignatrue() == null ? "" : vcard.getSignatrue());
		    values.put("companyEmail", vcard.getCompanyEmail() == null ? "" : vcard.getCompanyEmail());
		    // Only the number string of the PhoneNum is stored. Readers split this column on ';',
		    // so one row can carry several numbers.
		    values.put("workCell", vcard.getWorkCell() == null ? "" : vcard.getWorkCell().getPhoneNum());
		    // The workPager column holds the sip account's number. getVcard turns it back into a
		    // sip account through PhoneUtils.removeOwnPrefix.
		    values.put("workPager", vcard.getSipAccount() == null ? "" : vcard.getSipAccount().getPhoneNum());
		    values.put("english_name", vcard.getEngName() == null ? "" : vcard.getEngName());
		    values.put("pinyin", vcard.getPinyin() == null ? "" : vcard.getPinyin());
		    values.put("short_pinyin", vcard.getShortPinyin() == null ? "" : vcard.getShortPinyin());
		    // t9key joins the T9 key of the short pinyin and the T9 key of the full pinyin with a
		    // comma. Unlike the other columns there is no null substitute here, so a null pinyin
		    // is passed straight to PinyinUtils.toT9Key.
		    values.put("t9key", PinyinUtils.toT9Key(vcard.getShortPinyin()) + "," + PinyinUtils.toT9Key(vcard.getPinyin()));
		    values.put("avatar_url", vcard.getAvatarUrl() == null ? "" : vcard.getAvatarUrl());
		    values.put("version", vcard.getVersion() == null ? "" : vcard.getVersion());
		    values.put("main_version", vcard.getMainVersion() == null ? "" : vcard.getMainVersion());
		    valuesArray[i++] = values;
		}
		// All rows are handed to the provider in a single bulkInsert call instead of one insert
		// per card.
		appContext.getContentResolver().bulkInsert(Vcards.CONTENT_URI, valuesArray);
	}
	
	/**
	 * 根据jid获取座机号码
	 * @param jid
	 * @return
	 */
	public String getWorkPager(String jid) {
		// Returns "" when jid is empty or no row matches. If several rows share the jid, the loop
		// keeps the value from the last one.
		String call = "";
		
		if(!TextUtils.isEmpty(jid)) {
			String[] columns = new String[] {"workPager"};
			String selection = "jid=?";
			String[] selectionArgs = new String[] {jid};
			Cursor cursor = appContext.getContentResolver().query(Vcards.CONTENT_URI, columns, selection, selectionArgs, null);
			
			if(cursor != null) {
				while(cursor.moveToNext()) {
					call = cursor.getString(0);
				}
				cursor.close();
			}
		}
		
		return call;
	}
	
	/**
	 * 根据jid获取手机号
	 * @param jid
	 * @return
	 */
	public String getWorkCell(String jid) {
		// Returns the first number of the semicolon list from the last matching row whose workCell
		// is non-empty. For example, a stored value of "1001;1002" yields "1001".
		String call = "";
		if(!TextUtils.isEmpty(jid)) {
			String[] columns = new String[] {"workCell"};
			String selection = "jid=?";
			String[] selectionArgs = new String[] {jid};
			
			Cursor cursor = appContext.getContentResolver().query(Vcards.CONTENT_URI, columns, selection, selectionArgs, null);
			if(cursor != null) {
				while(cursor.moveToNext()) {
					String cell = cursor.getString(0);
					if(!TextUtils.isEmpty(cell)) {
						String[] cells = cell.split(";");
						// The check is needed because a value such as ";" splits to an empty
						// array, which has no element 0.
						if(cells.length > 0) {
							call = cells[0];
						}
					}
				}
				cursor.close();
			}
		}
		
		return call;
	}
	
	/**
	 * Works like getWorkCell but matches on workPager, so it maps a pager or sip number to the
	 * first mobile number of the same contact.
	 */
	public String getWorkCellByPager(String pager) {
		String call = "";
		if(!TextUtils.isEmpty(pager)) {
			String[] columns = new String[] {"workCell"};
			String selection = "workPager=?";
			String[] selectionArgs = new String[] {pager};
			
			Cursor cursor = appContext.getContentResolver().query(Vcards.CONTENT_URI, columns, selection, selectionArgs, null);
			if(cursor != null) {
				while(cursor.moveToNext()) {
					String cell = cursor.getString(0);
					if(!TextUtils.isEmpty(cell)) {
						String[] cells = cell.split(";");
						if(cells.length > 0) {
							call = cells[0];
						}
					}
				}
				cursor.close();
			}
		}
		
		return call;
	}
	
	/**
	 * 根据nickname获取jid
	 * @param nickName
	 * @return
	 */
	public String getJidByNickname(String nickName) {
		// Unlike most getters this returns null, not "", when nothing matches. When several
		// contacts share a nickname, the last row read wins.
		String jid = null;
		
		if(!TextUtils.isEmpty(nickName)) {
			String[] columns = new String[] {"jid"};
			String selection = "nickname=?";
			String[] selectionArgs = new String[] {nickName};
			Cursor cursor = appContext.getContentResolver().query(Vcards.CONTENT_URI, columns, selection, selectionArgs, null);
			
			if(cursor != null) {
				while(cursor.moveToNext()) {
					jid = cursor.getString(0);
				}
				cursor.close();
			}
		}
		
		return jid;
	}

	/**
	 * 两个jid都不为空时, 根据第二个jid获取手机号
	 * @param jid
	 * @param peerJid
	 * @return
	 */
	public String getCellNumber(String jid, String peerJid) {
		// jid only has to be non-empty. The number itself is looked up by peerJid alone, through
		// getWorkCell.
		String cell = "";
		
		if(!TextUtils.isEmpty(jid) && !TextUtils.isEmpty(peerJid)) {
			
			cell = getWorkCell(peerJid);
			if(cell.isEmpty()) {
				cell = getWorkCell(peerJid);
			}
		}
		
		return cell;
	}
	
	/**
	 * 根据workCell获取jid
	 * @param context
	 * @param callNumber
	 * @return
	 */
	public String getJidByWorkCell(Context context, String callNumber) {
		String jid = "";
		
		// The input needs at least 11 characters, and only its last 11 are used, so a leading
		// country prefix is dropped. For example, a 14-character "+86" plus 11-digit number keeps
		// just the final 11 digits.
		if(!TextUtils.isEmpty(callNumber) && callNumber.length() >= 11 && context != null) {
			String tempCallNumber = callNumber.substring(callNumber.length() - 11);
			
			if(PhoneUtils.isMobileNumber(tempCallNumber)) {
				// Every row is read without a selection, because the match is substring
				// containment within each ';'-separated part, which the plain equality selections
				// used elsewhere cannot express. The cost grows with the size of the table.
				Cursor cursor = context.getContentResolver().query(Vcards.CONTENT_URI, new String[] {"workCell", "jid"}, null, null, null);
				
				if(cursor != null) {
					while(cursor.moveToNext()) {
						String cell = cursor.getString(cursor.getColumnIndex("workCell"));
						if(!TextUtils.isEmpty(cell)) {
							String[] cells = cell.split(";");
							
			                for (int i = 0; i < cells.length; i++) {
								// contains lets a stored part that carries extra prefix characters
								// still match. The break leaves only the inner for loop, so a
								// later matching row overwrites jid and the last match wins.
								if(cells[i].contains(tempCallNumber)) {
									jid = cursor.getString(cursor.getColumnIndex("jid"));
									break;
								}
							}
						}
					}
					cursor.close();
				}
			}
		}
		
		return jid;
	}
	
	/**
	 * 根据workPager获取jid
	 * @param context
	 * @param callNumber
	 * @return
	 */
	public String getJidByWorkPager(Context context, String callNumber) {
		// Matching is exact equality on workPager. The method returns null when nothing matches,
		// and getJidByNumber treats that like "" through TextUtils.isEmpty.
		String jid = null;
		
		if(!TextUtils.isEmpty(callNumber) && context != null) {
			String[] columns = new String[] {"jid"};
			String selection = "workPager=?";
			String[] selectionArgs = new String[] {callNumber};
			Cursor cursor = context.getContentResolver().query(Vcards.CONTENT_URI, columns, selection, selectionArgs, null);
			
			if(cursor != null) {
				while(cursor.moveToNext()) {
					jid = cursor.getString(0);
				}
				cursor.close();
			}
		}
		
		return jid;
	}
	
	
	
	/**
	 * 根据jid获取昵称
	 * @param jid
	 * @return
	 */
	public String getNickName(String jid) {
		// Rows written by saveVcards hold "" rather than NULL, so a found row with no nickname
		// still returns "".
		String nickName = "";
		
		if(!TextUtils.isEmpty(jid)) {
			String[] columns = new String[] {"nickname"};
			String selection = "jid=?";
			String[] selectionArgs = new String[] {jid};
			Cursor cursor = appContext.getContentResolver().query(Vcards.CONTENT_URI, columns, selection, selectionArgs, null);
			
			if(cursor != null) {
				while(cursor.moveToNext()) {
					nickName = cursor.getString(0);
				}
				cursor.close();
			}
		}
		
		return nickName;
	}
	
	/**
	 * 根据jid获取英文名
	 * @param jid
	 * @return
	 */
	public String getEngName(String jid) {
		String name = "";
		
		if(!TextUtils.isEmpty(jid)) {
			String[] columns = new String[] {"english_name"};
			String selection = "jid=?";
			String[] selectionArgs = new String[] {jid};
			Cursor cursor = appContext.getContentResolver().query(Vcards.CONTENT_URI, columns, selection, selectionArgs, null);
			
			if(cursor != null) {
				while(cursor.moveToNext()) {
					name = cursor.getString(0);
				}
				cursor.close();
			}
		}
		
		return name;
	}

	public String getSignatrue(String jid) {
		String signatrue = "";
		
		if(!TextUtils.isEmpty(jid)) {
			// The column name must stay spelled as saveVcards writes it, or this query finds no
			// column.
			String[] columns = new String[] {"signatrue"};
			String selection = "jid=?";
			String[] selectionArgs = new String[] {jid};
			Cursor cursor = appContext.getContentResolver().query(Vcards.CONTENT_URI, columns, selection, selectionArgs, null);
			
			if(cursor != null) {
				while(cursor.moveToNext()) {
					signatrue = cursor.getString(0);
				}
				cursor.close();
			}
		}
		
		return signatrue;
	}
	
	/**
	 * 根据号码找jid
	 * @param context
	 * @param phoneNum
	 * @return
	 */
	public String getJidByNumber(Context context, String phoneNum) {
		// Lookup order: exact workPager match, then the workCell substring scan (only for inputs
		// whose last 11 characters pass PhoneUtils.isMobileNumber), then TenementMemberDao. Each
		// step runs only if the previous one gave null or "".
		String jid = "";
		
		if(!TextUtils.isEmpty(phoneNum)) {
			jid = getJidByWorkPager(context, phoneNum);
			
			if(TextUtils.isEmpty(jid)) {
				jid = getJidByWorkCell(context, phoneNum);
			}
			
			if(TextUtils.isEmpty(jid)) {
				// This last fallback searches outside the vcards table, through
				// TenementMemberDao's getJidByExtPhone.
				jid = TenementMemberDao.getInstance(context).getJidByExtPhone(phoneNum, context);
			}
		}
		
		return jid;
	}

	/**
	 * 根据jid获取版本号
	 * @param jid
	 * @return
	 */
	public String getMainVersion(String jid) {
		String version = "";
		
		if(!TextUtils.isEmpty(jid)) {
			String[] columns = new String[] {"main_version"};
			String selection = "jid=?";
			String[] selectionArgs = new String[] {jid};
			Cursor cursor = appContext.getContentResolver().query(Vcards.CONTENT_URI, columns, selection, selectionArgs, null);
			
			if(cursor != null) {
				// Unlike the while loops elsewhere, this reads only the first matching row.
				if(cursor.moveToNext()) {
					version = cursor.getString(0);
				}
				cursor.close();
			}
		}
		
		return version;
	}
	
	/**
	 * 根据jid获取小版本号
	 * @param jid
	 * @return
	 */
	public String getVersion(String jid) {
		String version = "";
		
		if(!TextUtils.isEmpty(jid)) {
			String[] columns = new String[] {"version"};
			String selection = "jid=?";
			String[] selectionArgs = new String[] {jid};
			Cursor cursor = appContext.getContentResolver().query(Vcards.CONTENT_URI, columns, selection, selectionArgs, null);
			
			if(cursor != null) {
				// As in getMainVersion, only the first matching row is read.
				if(cursor.moveToNext()) {
					version = cursor.getString(0);
				}
				cursor.close();
			}
		}
		
		return version;
	}
	
	/**
	 * 根据jid获取vcard
	 * @param jid
	 * @return
	 */
	public Vcard getVcard(String jid) {
		// Returns null when jid is empty or no row matches. With duplicate rows, each one builds a
		// fresh Vcard and the last one is returned.
		Vcard vcard = null;
		
		if(!TextUtils.isEmpty(jid)) {
			// The last projection entry is an SQL subquery aliased showmode, read below by that
			// alias. It yields NULL when metas has no row with id 'mobile' for this jid.
			String[] columns = new String[] {"jid", "nickname", "sex", "signatrue",
					              			 "companyEmail", "workCell", "workPager", "pinyin",
					              			 "short_pinyin", "t9key", "english_name", "avatar_url", "version", "main_version",
					              			 "(select metas.showmode from metas where vcards.jid = metas.jid and metas.id = 'mobile') as showmode"};
			String selection = "jid=?";
			String[] selectionArgs = new String[] {jid};
			Cursor cursor = appContext.getContentResolver().query(Vcards.CONTENT_URI, columns, selection, selectionArgs, null);
			
			if(cursor != null) {
				while(cursor.moveToNext()) {
					String nickName = cursor.getString(cursor.getColumnIndex("nickname"));
					String sex = cursor.getString(cursor.getColumnIndex("sex"));
					String signatrue = cursor.getString(cursor.getColumnIndex("signatrue"));
					String companyEmail = cursor.getString(cursor.getColumnIndex("companyEmail"));
					String workCell = cursor.getString(cursor.getColumnIndex("workCell"));
					String workPager = cursor.getString(cursor.getColumnIndex("workPager"));
					String engName = cursor.getString(cursor.getColumnIndex("english_name"));
					String avatarUrl = cursor.getString(cursor.getColumnIndex("avatar_url"));
					String version = cursor.getString(cursor.getColumnIndex("version"));
					String mainVersion = cursor.getString(cursor.getColumnIndex("main_version"));
					
					String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
					String shortPinyin = cursor.getString(cursor.getColumnIndex("short_pinyin"));
					String t9key = cursor.getString(cursor.getColumnIndex("t9key"));
					String showmode = cursor.getString(cursor.getColumnIndex("showmode"));
					
					String sipAccount = PhoneUtils.removeOwnPrefix(appContext, workPager);
					
					vcard = new Vcard(jid);
					vcard.setNickName(nickName);
					// An empty English name is normalised to "", and an empty sex defaults to "0",
					// so callers never receive null for these two fields.
					if(TextUtils.isEmpty(engName)) {
						engName = "";
					}
					vcard.setEngName(engName);
					if(TextUtils.isEmpty(sex)) {
						sex = "0";
					}
					vcard.setSex(sex);
					vcard.setSignatrue(signatrue);
					vcard.setCompanyEmail(companyEmail);
					// A null workCell becomes "". The number is flagged private only when showmode
					// is exactly "mask", and a NULL showmode from the subquery leaves it public.
					PhoneNum phoneNum = new PhoneNum(workCell == null ? "" : workCell, false, 1);
					if(!TextUtils.isEmpty(showmode) && showmode.equals("mask")) {
						phoneNum.setPrivacy(true);
					}
					vcard.setWorkCell(phoneNum);
					// sipAccount is rebuilt from workPager above. A null result becomes "", so
					// getSipAccount is never null on a Vcard built here.
					vcard.setSipAccount(new PhoneNum(sipAccount == null ? "" : sipAccount, false, 0));
					vcard.setAvatarUrl(avatarUrl);
					vcard.setVersion(version);
					vcard.setMainVersion(mainVersion);
					
					vcard.setPinyin(pinyin);
					vcard.setShortPinyin(shortPinyin);
				}
				cursor.close();
			}
		}
		
		return vcard;
	}
	
	/**
	 * 根据 jid获取部分vcard信息
	 * @param jid
	 * @return
	 */
	public Vcard getVcardBrief(String jid) {
		// Only nickname, workCell and avatar_url are read, and every other Vcard field is left
		// unset. Returns null when nothing matches.
		Vcard vcard = null;
		
		if(!TextUtils.isEmpty(jid)) {
			String[] columns = new String[] {"nickname", "workCell", "avatar_url"};
			String selection = "jid=?";
			String[] selectionArgs = new String[] {jid};
			Cursor cursor = appContext.getContentResolver().query(Vcards.CONTENT_URI, columns, selection, selectionArgs, null);
			
			if(cursor != null) {
				while(cursor.moveToNext()) {
					String nickName = cursor.getString(cursor.getColumnIndex("nickname"));
					String workCell = cursor.getString(cursor.getColumnIndex("workCell"));
					String avatar_url = cursor.getString(cursor.getColumnIndex("avatar_url"));
					
					if(workCell == null) {
						workCell = "";
					}
					vcard = new Vcard(jid);
					vcard.setNickName(nickName);
					vcard.setWorkCell(new PhoneNum(workCell, false, 1));
					vcard.setAvatarUrl(avatar_url);
				}
				cursor.close();
			}
		}
		
		return vcard;
	}

	/**
	 * 根据手机号获取昵称
	 * @param cellNumber
	 * @return
	 */
	public String getNickNameByCell(String cellNumber, Context context) {
		String nickName = "";
		
		// The last 11 characters must pass PhoneUtils.isMobileNumber, but the query compares the
		// full input for exact equality with the whole workCell. A row holding several
		// ';'-separated numbers therefore matches only if the input equals that entire string.
		if(!TextUtils.isEmpty(cellNumber) && cellNumber.length() >= 11) {
			String cell = cellNumber.substring(cellNumber.length() - 11);
			
			if(PhoneUtils.isMobileNumber(cell)) {
				String[] selectionArgs = new String[] {cellNumber};
				Cursor cursor = appContext.getContentResolver().query(Vcards.CONTENT_URI, new String[] {"workCell", "nickname"}, "workCell = ?", selectionArgs, null);
				
				if(cursor != null) {
					while(cursor.moveToNext()) {
						if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("workCell")))) {
							// The nickname of the first matching row with a non-empty workCell is
							// taken, and reading stops there.
							nickName = cursor.getString(cursor.getColumnIndex("nickname"));
							break;
						}
					}
					cursor.close();
				}
			}
		}
		
		return nickName;
	}

	/**
	 * 根据座机号获取昵称
	 * @param context
	 * @param pagerNumber
	 * @return
	 */
	public String getNickNameByPager(Context context, String pagerNumber) {
		String nickName = "";
		if(!TextUtils.isEmpty(pagerNumber)) {
            // Both the number as given and the number prefixed with PreferenceStore.getSipCode are
            // tried. For example, with code "X" and number "200", rows with workPager "200" or
            // "X200" match.
            String[] selectionArgs = new String[] {pagerNumber, PreferenceStore.getSipCode(context) + pagerNumber};
			
			Cursor cursor = appContext.getContentResolver().query(Vcards.CONTENT_URI, new String[] {"nickname"}, "workPager=? OR workPager=?", selectionArgs, null);
			
			if(cursor != null) {
				// Only the first matching row's nickname is used.
				if(cursor.moveToNext()) {
					nickName = cursor.getString(cursor.getColumnIndex("nickname"));
				}
				cursor.close();
			}
		}
		
		return nickName;
	}
	
	/**
	 * 根据号码获取昵称
	 * @param number
	 * @param context
	 * @return
	 */
	public String getNickNameByNumber(String number, Context context) {
		String nickName = "";
		
		if(!TextUtils.isEmpty(number)) {
			// The mobile lookup runs first. The pager lookup runs only when that gives an empty
			// nickname.
			nickName = getNickNameByCell(number, context);
			
			if(TextUtils.isEmpty(nickName)) {
				nickName = getNickNameByPager(context, number);
			}
		}
		
		return nickName;
	}
	
	/**
	 * 根据号码获取号码类型
	 * @param context
	 * @param number
	 * @return
	 */
	public String getPhoneType(Context context, String number) {
		// The result is "pager", "mobile" or "other", and an empty number returns "other" straight
		// away.
		String phoneType = "other";
		
		if(TextUtils.isEmpty(number)) {
			return phoneType;
		}
		
		// The pager check runs first, in both plain and sip-code-prefixed form, so a number found
		// in both columns is reported as "pager".
		if(hasPager(number) || hasPager(PreferenceStore.getSipCode(context) + number)) {
			phoneType = "pager";
		} else {
			// This reuses the same last-11-character substring scan over workCell as
			// getJidByWorkCell.
			if(hasCellNumber(appContext, number)) {
				phoneType = "mobile";
			}
		}
		
		return phoneType;
	}
	
	/**
	 * 判断数据库是否有该座机号
	 * @param number
	 * @return
	 */
	public boolean hasPager(String number) {
		boolean hasPager = false;
		
		if(!TextUtils.isEmpty(number)) {
			
			String[] selectionArgs = {number};
			
	
			Cursor cursor = appContext.getContentResolver().query(Vcards.CONTENT_URI, new String[] {"jid"}, "workPager=?", selectionArgs, null);
			
			if(cursor != null) {
				// Existence is taken from the row count alone, and no column values are read.
				hasPager = cursor.getCount() > 0;
				cursor.close();
			}
			
		}
		
		return hasPager;
	}
	
	/**
	 * 判断数据库是否有该座机号(带区号的)
	 * @param number
	 * @return
	 */
	public boolean hasPagerWithAreaCode(String number) {
		boolean hasPager = false;
		
		if(!TextUtils.isEmpty(number)) {
			
			// Only the sip-code-prefixed form is checked here, whereas getPhoneType checks both
			// the plain and the prefixed form.
			String[] selectionArgs = {PreferenceStore.getSipCode(appContext) + number};
			
			Cursor cursor = appContext.getContentResolver().query(Vcards.CONTENT_URI, new String[] {"jid"}, "workPager=?", selectionArgs, null);
			
			if(cursor != null) {
				hasPager = cursor.getCount() > 0;
				cursor.close();
			}
			
		}
		
		return hasPager;
	}
	
	/**
	 * 判断数据库是否有该手机号
	 * @param context
	 * @param callNumber
	 * @return
	 */
	public boolean hasCellNumber(Context context, String callNumber) {
		boolean hasCell = false;
		
		if(!TextUtils.isEmpty(callNumber) && callNumber.length() >= 11) {
			String tempCallNumber = callNumber.substring(callNumber.length() - 11);
			
			if(PhoneUtils.isMobileNumber(tempCallNumber)) {
				// Every row's workCell is scanned, because matching is substring containment on
				// each ';'-separated part. The result is true if any part of any row contains the
				// 11-character tail.
				Cursor cursor = appContext.getContentResolver().query(Vcards.CONTENT_URI, new String[] {"workCell"}, null, null, null);
				
				if(cursor != null) {
					while(cursor.moveToNext()) {
						String cell = cursor.getString(cursor.getColumnIndex("workCell"));
						if(!TextUtils.isEmpty(cell)) {
							String[] cells = cell.split(";");
							
			                for (int i = 0; i < cells.length; i++) {
								if(cells[i].contains(tempCallNumber)) {
									hasCell = true;
			                        break;
								}
							}
						}
					}
					cursor.close();
				}
			}
		}
		
		return hasCell;
	}
	
	/**
	 * 根据workpager或者workcell获取jid
	 * @param number
	 * @return
	 */
	public String getJidByPagerOrCell(String number) {
		// This is exact equality on either column, with no splitting of workCell, and the last
		// matching row wins. It returns "" when the number is empty or nothing matches.
		String jid = "";
		if(!TextUtils.isEmpty(number)) {
			String[] columns = new String[] {"jid"};
			String selection = "workPager=? OR workCell=?";
			String[] selectionArgs = new String[] {number, number};
			Cursor cursor = appContext.getContentResolver().query(Vcards.CONTENT_URI, columns, selection, selectionArgs, null);
			
			if(cursor != null) {
				while(cursor.moveToNext()) {
					jid = cursor.getString(0);
				}
				cursor.close();
			}
		}
		
		return jid;
	}
	
	/**
	 * 根据jid 判断是否在vcards表中
	 * @param jid
	 * @return
	 */
	public boolean hasJid(String jid) {
		boolean contain = false;
		
		// Only null is rejected here, so an empty jid is still queried, unlike the
		// TextUtils.isEmpty checks elsewhere.
		if(jid != null) {
			String[] selectionArgs = {jid};
			
			Cursor cursor = appContext.getContentResolver().query(Vcards.CONTENT_URI, new String[] {"jid"}, "jid=?", selectionArgs, null);
			
			if(cursor != null) {
				contain = cursor.getCount() > 0;
				cursor.close();
			}
		}
		
		return contain;
	}
	
	/**
	 * 获取头像
	 * @param jid
	 * @return
	 */
	public String getAvatarUrl(String jid) {
		String avatarUrl = "";
		
		if(!TextUtils.isEmpty(jid)) {
			String[] columns = new String[] {"avatar_url"};
			String selection = "jid=?";
			String[] selectionArgs = new String[] {jid};
			Cursor cursor = appContext.getContentResolver().query(Vcards.CONTENT_URI, columns, selection, selectionArgs, null);
			
			if(cursor != null) {
				while(cursor.moveToNext()) {
					// A null or empty stored value becomes "". With duplicate rows, the last one
					// wins.
					avatarUrl = TextUtils.isEmpty(cursor.getString(0)) ? "" : cursor.getString(0);
				}
				cursor.close();
			}
		}
		
		return avatarUrl;
	}
	
	/**
	 * 更新头像
	 * @param jid
	 * @param avatarUrl
	 */
	public void setAvatarUrl(String jid, String avatarUrl) {
		String[] selectionArgs = {jid};
		ContentValues values = new ContentValues();
		values.put("avatar_url", avatarUrl);
		
		// Every row with this jid is updated. There is no empty check, so the value is passed to
		// the provider as given.
		appContext.getContentResolver().update(Vcards.CONTENT_URI, values, "jid=?", selectionArgs);
	}
	
	/**
	 * 获取群组成员
	 * @param displayByGroup
	 * @param jid
	 * @param groupIds
	 * @return
	 */
	public List<Vcard> getContactsByGids(boolean displayByGroup, String jid, List<String> groupIds) {
		List<Vcard> vcards = new ArrayList<Vcard>();
		
		if(groupIds != null && !groupIds.isEmpty()) {
			
			// 参数通过占位符绑定
			List<String> args = new ArrayList<String>();
			if(displayByGroup) {
				args.add(jid);
			}
			StringBuffer sBuffer = new StringBuffer();
			// One '?' is added per group id. For example, groups [g1, g2] give "?,?," and args
			// [jid, g1, g2] when displayByGroup is true.
			for (String groupId : groupIds) {
				sBuffer.append("?,");
				args.add(groupId);
			}
			
			// Drops the trailing comma, leaving "?,?". The non-empty check on groupIds guarantees
			// that a comma exists here, so lastIndexOf does not return -1.
			sBuffer.deleteCharAt(sBuffer.lastIndexOf(","));
			
			// The displayByGroup variant leaves out the given jid and groups by t1.jid, so a
			// contact in several of the groups appears once. The other variant relies on DISTINCT
			// over the t1 columns. Both order by department sortnum, then member sortnum, and the
			// IN filter on t3.id drops contacts without a matching department despite the LEFT
			// JOIN.
			String sql = displayByGroup ?  
					     "SELECT DISTINCT t1.jid, t1._id, t1.nickname, t1.avatar_url, t1.workCell FROM vcards t1 "
							+ "LEFT JOIN contactvsgroup t2 ON t1.jid = t2.jid "
							+ "LEFT JOIN department t3 ON t2.gid = t3.id "
							+ "WHERE t1.jid != ? AND t3.id IN (" + sBuffer.toString() + ") "
							+ "GROUP BY t1.jid ORDER BY t3.sortnum, t2.sortnum;"
					   : "SELECT DISTINCT t1.jid, t1._id, t1.nickname, t1.avatar_url, t1.workCell FROM vcards t1 "
							+ "LEFT JOIN contactvsgroup t2 ON t1.jid = t2.jid "
							+ "LEFT JOIN department t3 ON t2.gid = t3.id "
							+ "WHERE t3.id IN (" + sBuffer.toString() + ")"
							+ " ORDER BY t3.sortnum, t2.sortnum;";
	    	
	    	Log.d("VcardHelper", "getContactsByGids sql " + sql);
	    
	    	// The query runs directly on the database rather than through the content resolver,
	    	// because it joins vcards with the contactvsgroup and department tables.
	    	Cursor cursor = UserDataProvider.getHelperInstance(this.appContext).getDatabase().rawQuery(sql, args.toArray(new String[args.size()]));
	    	if(cursor != null) {
	    		// Column indexes are resolved once before the loop instead of once per row.
	    		int jidIndex = cursor.getColumnIndex("jid");
	    		int nickIndex = cursor.getColumnIndex("nickname");
	    		int cellIndex = cursor.getColumnIndex("workCell");
	    		int urlIndex = cursor.getColumnIndex("avatar_url");
				
	    		while(cursor.moveToNext()) {
	    			String jidString = cursor.getString(jidIndex);
	    			String nickName = cursor.getString(nickIndex);
	    			String workCell = cursor.getString(cellIndex);
	    			String avatarUrl = cursor.getString(urlIndex);
	    			
	    			Vcard vcard = new Vcard(jidString);
	    			vcard.setNickName(nickName);
	    			vcard.setAvatarUrl(avatarUrl);
	    			// workCell is passed as read and may be null here, whereas getVcardBrief
	    			// substitutes "".
	    			vcard.setWorkCell(new PhoneNum(workCell, 1));
	    			
	    			vcards.add(vcard);
	    		}
	    		
	    		cursor.close();
	    	}
		}
		
    	return vcards;
	}
	
	/**
	 * 获取所有联系人
	 * @return
	 */
	public List<Vcard> getContacts() {
		List<Vcard> vcards = new ArrayList<Vcard>();
		
		// There is no group filter, and the LEFT JOINs keep contacts that belong to no department.
		// SQLite sorts NULL sortnum values first in ascending order, so those contacts come first.
		// DISTINCT over the t1-only columns collapses the duplicate rows that the join produces
		// for a contact in several groups.
		String sql = "select distinct t1.jid, t1._id, t1.nickname, t1.avatar_url, t1.workCell from vcards t1 "
						+ "left join contactvsgroup t2 on t1.jid = t2.jid "
						+ "left join department t3 on t2.gid = t3.id order by t3.sortnum, t2.sortnum;";
		
		Log.d("VcardHelper", "getContacts sql " + sql);
    
    	Cursor cursor = UserDataProvider.getHelperInstance(appContext).getDatabase().rawQuery(sql, null);
    	if(cursor != null) {
    		int jidIndex = cursor.getColumnIndex("jid");
    		int nickIndex = cursor.getColumnIndex("nickname");
    		int cellIndex = cursor.getColumnIndex("workCell");
    		int urlIndex = cursor.getColumnIndex("avatar_url");
			
    		while(cursor.moveToNext()) {
    			String jidString = cursor.getString(jidIndex);
    			String nickName = cursor.getString(nickIndex);
    			String workCell = cursor.getString(cellIndex);
    			String avatarUrl = cursor.getString(urlIndex);
    			
    			Vcard vcard = new Vcard(jidString);
    			vcard.setNickName(nickName);
    			vcard.setAvatarUrl(avatarUrl);
    			vcard.setWorkCell(new PhoneNum(workCell, 1));
    			
    			vcards.add(vcard);
    		}
    		
    		cursor.close();
    	}
		
		return vcards;
	}
}
