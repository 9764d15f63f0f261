/*
 * Reads phone entries from the Android contacts provider into LocalContact objects, and writes one
 * name and number pair back. getSystemContacts keeps only numbers that PhoneUtils accepts as
 * mobile, normalizes them and drops duplicates through a HashSet. loadAllSystemContacts keeps
 * every non-empty number with its formatting stripped. Both build entries through
 * buildLocalContact and turn a SecurityException from the provider into NoPermissionException.
 * saveContact either edits a contact matched by number or name, or creates a raw contact with a
 * name row and a mobile phone row.
 */
package com.renlelia.qixin.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.renlelia.qixin.exception.NoPermissionException;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.LocalContact;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.qixin.utils.PinyinUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SystemContactHelper {

    private static SystemContactHelper instance;
    private Context context;

    private SystemContactHelper(Context context) {
        this.context = context;
    }

    /**
     * Builds the instance once and keeps the context from the first caller; later arguments are
     * ignored.
     */
    public static SystemContactHelper getInstance(Context context) {

        if (instance == null) {
            synchronized (ContactDao.class) {
                if (instance == null) {
                    instance = new SystemContactHelper(context);
                }
            }
        }
        return instance;

    }

    public List<LocalContact> getSystemContacts() throws NoPermissionException {
        long start = System.currentTimeMillis();
        // Duplicates, as judged by LocalContact's equality, collapse here. The returned list
        // follows the set's iteration order, not the cursor's.
        Set<LocalContact> localContactSet = new HashSet<LocalContact>();
        List<LocalContact> localContacts = new ArrayList<LocalContact>();
        ContentResolver resolver = context.getContentResolver();
        // phoneCursor
        try {
            Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, null, null, null, null);
            if (phoneCursor != null) {
                // Column indexes are looked up once, before the row loop.
                int phoneColumn = phoneCursor.getColumnIndex(Phone.NUMBER);
                int nameColumn = phoneCursor.getColumnIndex(Phone.DISPLAY_NAME);
                int ContactIdColumn = phoneCursor.getColumnIndex(Phone.CONTACT_ID);
                while (phoneCursor.moveToNext()) {
                    String phoneNumber = phoneCursor.getString(phoneColumn);
                    if (TextUtils.isEmpty(phoneNumber)) {
                        continue;
                    }
                    String name = phoneCursor.getString(nameColumn);
                    String ContactId = phoneCursor.getString(ContactIdColumn);
                    // Spaces and hyphens are removed before both the mobile check and
                    // normalization, so "123 4567-890" is checked as "1234567890".
                    if (PhoneUtils.isMobileNumber(phoneNumber.replace(" ", "").replace("-", ""))) {
                        phoneNumber = PhoneUtils.normalizeMobileNumber(phoneNumber.replace(" ", "").replace("-", ""));
                        LocalContact lContact = buildLocalContact(ContactId, name, phoneNumber);
                        localContactSet.add(lContact);
                    }
                }
                phoneCursor.close();
            }
        } catch (SecurityException e) {
            throw new NoPermissionException(e);
        }
        JeLog.d("SystemContactHelper", "load system Contacts is expand time : " + (System.currentTimeMillis() - start));
        localContacts.addAll(localContactSet);
        return localContacts;
    }

    public List<LocalContact> loadAllSystemContacts() throws NoPermissionException {
        long time = System.currentTimeMillis();
        // If the query returns null, this immutable empty list is what comes back.
        List<LocalContact> localContacts = Collections.emptyList();
        ContentResolver resolver = context.getContentResolver();
        try {
            // phoneCursor
            Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER, Phone.DISPLAY_NAME, Phone.CONTACT_ID }, null, null, null);
            if (phoneCursor != null) {
                JeLog.d("SystemContactHelper", "phoneCursor.getCount: " + phoneCursor.getCount());
                // Sized to the row count. The list can end up shorter because rows with empty
                // numbers are skipped.
                localContacts = new ArrayList<LocalContact>(phoneCursor.getCount());

                int phoneColumn = phoneCursor.getColumnIndex(Phone.NUMBER);
                int nameColumn = phoneCursor.getColumnIndex(Phone.DISPLAY_NAME);
                int ContactIdColumn = phoneCursor.getColumnIndex(Phone.CONTACT_ID);
                while (phoneCursor.moveToNext()) {
                    String phoneNumber = phoneCursor.getString(phoneColumn);
                    if (TextUtils.isEmpty(phoneNumber)) {
                        continue;
                    }
                    String name = phoneCursor.getString(nameColumn);
                    String ContactId = phoneCursor.getString(ContactIdColumn);

                    // No mobile filter and no de-duplication here, so a contact with two numbers
                    // yields two entries.
                    phoneNumber = ChatHelper.stripPhoneFormatting(phoneNumber);
                    localContacts.add(buildLocalContact(ContactId, name, phoneNumber));
                }

                phoneCursor.close();
            }
        } catch (SecurityException e) {
            throw new NoPermissionException(e);
        }
        JeLog.e("SystemContactHelper", "load system Contacts is expend time : " + (System.currentTimeMillis() - time) + " ms");
        return localContacts;
    }

    private LocalContact buildLocalContact(String ContactId, String name, String phoneNumber) {
        // The id is prefixed with "" to make it a String. Null pinyin results become "". The JID
        // joins contact id and number, so id "12" with number "555" gives "12555", and each number
        // of one contact gets its own JID.
        LocalContact lContact = new LocalContact("" + ContactId, name);
        String pinyin = PinyinUtils2.toPinyin(name) == null ? "" : PinyinUtils2.toPinyin(name);
        String short_pinyin = PinyinUtils2.toShortPinyin(name) == null ? "" : PinyinUtils2.toShortPinyin(name);
        lContact.setConcactId(ContactId);
        lContact.setJID(ContactId + phoneNumber);
        lContact.setName(name);
        lContact.setPinYin(pinyin);
        lContact.setShortPinYin(short_pinyin);
        lContact.setPhoneNum(phoneNumber);
        return lContact;
    }

    public void saveContact(String name, String phoneNumber) throws NoPermissionException {
        ContentValues values = new ContentValues();
        Cursor cursor = null;
        try {
            // Matches a phone row by number or by display name, and only the first row found is
            // used.
            cursor = context.getContentResolver().query(Phone.CONTENT_URI, null, Phone.NUMBER + "=? or " + Phone.DISPLAY_NAME + "=?",
                    new String[] { phoneNumber, name }, null);
            if (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(Phone.CONTACT_ID));

                String phone_number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                // If the stored number equals the given one, the name of that contact's
                // structured-name rows is updated. Otherwise every phone row of that contact gets
                // the new number.
                if (phone_number.equals(phoneNumber)) {// 名字不同
                    values.clear();
                    values.put(StructuredName.GIVEN_NAME, name);
                    context.getContentResolver().update(Data.CONTENT_URI, values, Data.CONTACT_ID + " =? and " + Data.MIMETYPE + " =?",
                            new String[] { id, StructuredName.CONTENT_ITEM_TYPE });
                } else {// 号码不同
                    values.clear();
                    values.put(Phone.NUMBER, phoneNumber);
                    context.getContentResolver().update(Data.CONTENT_URI, values, Data.CONTACT_ID + " =? and " + Data.MIMETYPE + " =?",
                            new String[] { id, Phone.CONTENT_ITEM_TYPE });
                }
                cursor.close();

            } else {
                // add contact
                Uri rawContactUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
                if (rawContactUri == null) {
                    throw new NoPermissionException("rawContactUri is null");
                }

                // A failure while parsing the id lands in the NumberFormatException handler, which
                // only logs.
                long rawContactId = ContentUris.parseId(rawContactUri);
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                values.put(StructuredName.GIVEN_NAME, name);
                context.getContentResolver().insert(Data.CONTENT_URI, values);
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                values.put(Phone.NUMBER, phoneNumber);
                values.put(Phone.TYPE, Phone.TYPE_MOBILE);
                context.getContentResolver().insert(Data.CONTENT_URI, values);
            }
        } catch (SecurityException e) {
            throw new NoPermissionException(e);
        } catch (NumberFormatException e) {
            JeLog.stackTrace("SystemContactHelper", e);
        } catch (IllegalArgumentException e) {
            JeLog.stackTrace("SystemContactHelper", e);
        } finally {
            // Also closes the cursor on paths that leave it open, such as the insert branch or an
            // exception.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
