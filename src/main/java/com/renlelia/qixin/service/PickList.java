/*
 * Keeps an ordered list of PickContact entries and offers lookups by jid or phone number,
 * duplicate-aware and unconditional adds, removals that respect the editable flag, and counts.
 * Both constructors create the list, yet most methods still treat a null list as empty. Jid
 * lookups compare with getJid, which never returns null, and they return the first match. The list
 * is parcelled with writeList and read back with PickContact's class loader, so each element
 * travels as a nested PickContact parcel.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PickList implements Parcelable {
    private static final String TAG = PickList.class.getSimpleName();

    private List<PickContact> mPickList;

    public PickList() {
        mPickList = new ArrayList<PickContact>();
    }

    public PickList(Parcel in) {
        mPickList = new ArrayList<PickContact>();
        // readList appends into the fresh list, so the items come back in the order they were
        // written.
        in.readList(mPickList, PickContact.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeList(mPickList);
    }

    /**
     * @return the picked list
     */
    public List<PickContact> getPickedList() {
        // When the list is null this returns an immutable empty list instead; when it is not null,
        // the live list comes back, so edits through it change this PickList.
        return mPickList == null ? Collections.<PickContact> emptyList() : mPickList;
    }

    /**
     * 添加不重复的选取成员
     * 
     * @param pickedContact
     */
    public void addPickedContact(PickContact pickedContact) {
        if (pickedContact == null) {
            return;
        }

        if (mPickList == null) {
            mPickList = new ArrayList<PickContact>();
        }

        // Duplicates are judged by jid alone, and the first contact with a given jid wins. Two
        // contacts with no jid both report "", so the second is dropped; addPickedContactAnyway
        // adds it regardless.
        if (!containJid(pickedContact.getJid())) {
            mPickList.add(pickedContact);
        }
    }

    /**
     * 添加选取成员，不判断是否重复
     * 
     * @param pickedContact
     */
    public void addPickedContactAnyway(PickContact pickedContact) {
        if (pickedContact == null) {
            return;
        }

        if (mPickList == null) {
            mPickList = new ArrayList<PickContact>();
        }

        mPickList.add(pickedContact);
    }

    /**
     * 移除当前选取的成员
     * 
     * @param pickedContact
     */
    public void removePickedContact(PickContact pickedContact) {
        if (mPickList == null) {
            return;
        }

        // List.remove compares with equals; PickContact does not override it, so only the same
        // object instance is removed, and only its first occurrence.
        mPickList.remove(pickedContact);
    }

    /**
     * 移除当前选取的成员
     * 
     * @param jid
     */
    public void removePickedContact(String jid) {
        if (mPickList == null) {
            return;
        }

        // Only the first contact with this jid is removed; later ones with the same jid stay.
        PickContact contact = getContactByJid(jid);
        if (contact != null) {
            mPickList.remove(contact);
        }
    }

    /**
     * 全部置为不可编辑
     */
    public void setAllUnEditable() {
        if (mPickList == null) {
            return;
        }

        for (PickContact contact : mPickList) {
            contact.setEditable(false);
        }
    }

    /**
     * 移除指定jid并且是可编辑的选取成员
     * 
     * @param jid
     */
    public void removeEditablePickedContact(String jid) {
        if (mPickList == null) {
            return;
        }

        PickContact contact = getContactByJid(jid);
        if (contact == null) {
            return;
        }

        // Contacts that were made uneditable, for example by setAllUnEditable, are left in place.
        if (contact.isEditable()) {
            mPickList.remove(contact);
        }
    }

    /**
     * 清除当前可编辑状态的成员
     */
    public void clearAllEditable() {
        if (mPickList == null || mPickList.isEmpty()) {
            return;
        }

        // Matches are gathered first and removed afterwards, because removing from mPickList
        // inside the for-each loop would throw ConcurrentModificationException.
        List<PickContact> removeList = new ArrayList<PickContact>();
        for (PickContact contact : mPickList) {
            if (contact.isEditable()) {
                removeList.add(contact);
            }
        }

        mPickList.removeAll(removeList);
    }

    /**
     * 清空选取成员
     */
    public void clearPickList() {
        mPickList.clear();
    }

    /**
     * 是否包含了当前jaid，用于去掉重复的jid号
     * 
     * @param jaid
     * @return true/false
     */
    public boolean containJid(String jaid) {
        for (PickContact pick : mPickList) {
            // getJid never returns null, so equals is safe here; a null argument simply gives
            // false.
            if (pick.getJid().equals(jaid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否包含了当前电话号码，用于去掉重复的电话号码
     * 
     * @param phone
     * @return true/false
     */
    public boolean containPhone(String phone) {
        for (PickContact pick : mPickList) {
            // Contacts without a phone compare as "", so containPhone("") returns true when any
            // such contact is present.
            if (pick.getPhoneNum().equals(phone)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsAllJids(List<String> jids) {
        // Builds a fresh jid list on each call; an empty jids argument always gives true.
        return getAllPickedJids().containsAll(jids);
    }

    /**
     * 根据jid号获取绑定的电话号码
     * 
     * @param jid
     * @return
     */
    public PhoneNum getPhoneByJid(String jid) {
        // Returns the first matching contact's PhoneNum, which can itself be null, so a null
        // result does not prove the jid is absent.
        for (PickContact contact : mPickList) {
            if (contact.getJid().equals(jid)) {
                return contact.getPhone();
            }
        }
        return null;
    }

    /**
     * 根据相应的jid获取成员
     * 
     * @param jid
     * @return
     */
    public PickContact getContactByJid(String jid) {
        if (mPickList != null) {
            for (PickContact contact : mPickList) {
                if (contact.getJid().equals(jid)) {
                    return contact;
                }
            }
        }
        return null;
    }

    /**
     * 根据相应的电话号码获取成员
     * 
     * @param phone
     * @return
     */
    public PickContact getContactByPhone(String phone) {
        if (mPickList != null) {
            for (PickContact contact : mPickList) {
                // Contacts without a PhoneNum are skipped here, so unlike containPhone an empty
                // string does not match them.
                if (contact.getPhone() != null && contact.getPhone().getPhoneNum().equals(phone)) {
                    return contact;
                }
            }
        }
        return null;
    }

    /**
     * 改变电话号码
     * 
     * @param jid
     * @param phoneNum
     * @param type
     */
    public void changePhone(String jid, String phoneNum, int type) {
        PickContact contact = getContactByJid(jid);
        if (contact != null) {
            // Does nothing when no contact has this jid; otherwise the phone is changed in place
            // as PickContact.changePhone describes.
            contact.changePhone(phoneNum, type);
        }
    }

    /**
     * @return all picked jids
     */
    public List<String> getAllPickedJids() {
        if (mPickList == null || mPickList.isEmpty()) {
            // The empty result is immutable, while a non-empty result is a new list the caller may
            // modify.
            return Collections.<String> emptyList();
        }

        List<String> allPickedJids = new ArrayList<String>();
        for (PickContact contact : mPickList) {
            allPickedJids.add(contact.getJid());
        }
        return allPickedJids;
    }

    /**
     * 获取选取成员当中所有的sip账户联系人
     * 
     * @return
     */
    public List<PickContact> getAllSipAccountContacts() {
        if (mPickList == null || mPickList.isEmpty()) {
            return Collections.<PickContact> emptyList();
        }

        List<PickContact> allSipContacts = new ArrayList<PickContact>();
        for (PickContact contact : mPickList) {
            // Keeps only contacts whose phone type equals 0; contacts without a phone are
            // excluded.
            if (contact.getPhone() != null && contact.getPhone().getType() == 0) {
                allSipContacts.add(contact);
            }
        }

        return allSipContacts;
    }

    /**
     * @return the pick list count
     */
    public int getCount() {
        return mPickList == null ? 0 : mPickList.size();
    }

    /**
     * @param editable
     * @return the pick list count
     */
    public int getCount(boolean editable) {
        if (mPickList == null) {
            return 0;
        }

        int count = 0;
        for (PickContact contact : mPickList) {
            // Counts the contacts whose flag equals the argument; for example, two editable and
            // one fixed contact give 2 for true and 1 for false.
            count = contact.isEditable() == editable ? count + 1 : count;
        }
        return count;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mPickList=").append(mPickList);
        return sb.toString();
    }

    public static final Parcelable.Creator<PickList> CREATOR = new PickListCreator();
}
