/*
 * Holds one contact (name, user id, phone, pinyin forms, and whether the person is registered and
 * invited) as a Parcelable. The two yes/no flags are stored as ints 0 or 1 and exposed as
 * booleans, which lets them go through writeInt. The Parcel constructor and writeToParcel use the
 * same seven-field order.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactPerson implements Parcelable {
    public static final int INACTIVE = 0; // 非活动状态
    public static final int NORMAL = 1; // 正常状态

    String name; // 姓名
    String userId; // ID
    String authPhone; // 号码
    /**
     * Holds 0 or 1 when set through a constructor or setter; a parceled value is taken as written.
     */
    int isRegistered; // 是否开通
    int isInvited; // 是否邀请
    String pinyin;
    String shortPY;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both flags start at 0, so a contact built from just a name and phone counts as neither
     * registered nor invited.
     */
    public ContactPerson(String name, String authPhone) {
        this.name = name;
        this.authPhone = authPhone;
        this.isRegistered = 0;
        this.isInvited = 0;
    }

    /**
     * Leaves userId, pinyin and shortPY null and isInvited at 0.
     */
    public ContactPerson(String name, String authPhone, boolean isRegistered) {
        this.name = name;
        this.authPhone = authPhone;
        this.isRegistered = isRegistered ? 1 : 0;
    }

    public ContactPerson(String name, String userId, String pinyin, String shortPY, String authPhone, boolean isRegistered,
                         boolean isInvited) {
        this.name = name;
        this.userId = userId;
        this.authPhone = authPhone;
        this.isRegistered = isRegistered ? 1 : 0;
        this.isInvited = isInvited ? 1 : 0;
        this.pinyin = pinyin;
        this.shortPY = shortPY;

    }

    /**
     * Reads in the same order writeToParcel writes; changing one side alone misaligns every later
     * field.
     */
    public ContactPerson(Parcel in) {
        name = in.readString();
        userId = in.readString();
        authPhone = in.readString();
        isRegistered = in.readInt();
        isInvited = in.readInt();
        pinyin = in.readString();
        shortPY = in.readString();

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthPhone() {
        return authPhone;
    }

    public void setAuthPhone(String authPhone) {
        this.authPhone = authPhone;
    }

    public boolean getIsRegistered() {
        // Any nonzero stored value gives true; for example, a parceled 2 still reads as
        // registered.
        return isRegistered == 0 ? false : true;
    }

    public void setIsRegistered(boolean isRegistered) {
        this.isRegistered = isRegistered ? 1 : 0;
    }

    public boolean getIsInvited() {
        return isInvited == 0 ? false : true;
    }

    public void setIsInvited(boolean isInvited) {
        this.isInvited = isInvited ? 1 : 0;
    }

    /**
     * pinyin and shortPY have no setters; only the full constructor or a parcel fills them.
     */
    public String getPinYin() {
        return pinyin;
    }

    public String getShortPY() {
        return shortPY;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(userId);
        dest.writeString(authPhone);
        dest.writeInt(isRegistered);
        dest.writeInt(isInvited);
        dest.writeString(pinyin);
        dest.writeString(shortPY);
    }

    @SuppressWarnings("rawtypes")
    public static final Creator<ContactPerson> CREATOR = new Creator<ContactPerson>() {
        public ContactPerson createFromParcel(Parcel in) {
            return new ContactPerson(in);
        }

        public ContactPerson[] newArray(int size) {
            return new ContactPerson[size];
        }
    };

    @Override
    public String toString() {
        // Prints the raw 0/1 ints rather than booleans and omits pinyin and shortPY.
        return "name: " + name + ", userId:" + userId + ", authPhone: " + authPhone + " , isRegistered: " + isRegistered + " , isInvited: " + isInvited;
    }
}
