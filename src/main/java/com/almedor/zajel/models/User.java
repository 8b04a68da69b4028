/*
 * User profile record filled by Gson from JSON keys and able to travel through a Parcel.
 * writeToParcel emits every field in declaration order, and the Parcel constructor reads them back
 * in that same order. The two lists must stay aligned, because a Parcel stores bare values without
 * names, so a missed or swapped line silently shifts every later field.
 */
package com.almedor.zajel.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class User implements Parcelable {
    /**
     * Keys from LoginCode to UserStyleSheet use PascalCase, and Gson matches key names exactly, so
     * each annotation must equal the server's spelling.
     */
    @SerializedName("LoginCode")
    public String loginCode;
    @SerializedName("LoginName")
    public String loginName;
    @SerializedName("UserCode")
    public String userCode;
    @SerializedName("UserName")
    public String userName;
    @SerializedName("GroupCode")
    public String groupCode;
    @SerializedName("GroupName")
    public String groupName;
    @SerializedName("ProjectCode")
    public String projectCode;
    @SerializedName("ProjectName")
    public String projectName;
    @SerializedName("UserLanguage")
    public String userLanguage;
    @SerializedName("UserFirstMenu")
    public String userFirstMenu;
    @SerializedName("UserCharSet")
    public String userCharSet;
    @SerializedName("UserStyleSheet")
    public String userStyleSheet;
    /**
     * Contact fields use all-caps keys such as PHONENBR, unlike the PascalCase keys above.
     */
    @SerializedName("PHONENBR")
    public String phoneNumber;
    @SerializedName("FAXNBR")
    public String faxNumber;
    @SerializedName("MOBILE")
    public String mobileNumber;
    @SerializedName("EMAIL")
    public String email;
    @SerializedName("ADDRESS")
    public String address;
    @SerializedName("CITY")
    public String city;
    @SerializedName("COUNTRY")
    public String country;
    /**
     * The mail server fields map the MAIL_SERVER, SMTP_SERVER, MAILBOXPWD and MAILBOXUN keys.
     */
    @SerializedName("MAIL_SERVER")
    public String mailServer;
    @SerializedName("SMTP_SERVER")
    public String smtpServer;
    @SerializedName("MAILBOXPWD")
    public String mailBoxPassword;
    @SerializedName("MAILBOXUN")
    public String mailBoxUN;
    /**
     * A JSON boolean, which becomes one byte in the Parcel.
     */
    @SerializedName("AllowLock")
    public boolean allowLock;
    @SerializedName("UserLocation")
    public String userLocation;
    @SerializedName("Active")
    public boolean active;
    /**
     * These keys start lowercase (contactId, structureId, token), a third casing style in the same
     * object.
     */
    @SerializedName("contactId")
    public String contactId;
    @SerializedName("structureId")
    public String structureId;
    @SerializedName("token")
    public String token;
    @SerializedName("UserRole")
    public String userRole;

    /**
     * Returns 0 because only strings and bytes are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null; Parcel.writeString accepts null and readString returns it as null.
        dest.writeString(this.loginCode);
        dest.writeString(this.loginName);
        dest.writeString(this.userCode);
        dest.writeString(this.userName);
        dest.writeString(this.groupCode);
        dest.writeString(this.groupName);
        dest.writeString(this.projectCode);
        dest.writeString(this.projectName);
        dest.writeString(this.userLanguage);
        dest.writeString(this.userFirstMenu);
        dest.writeString(this.userCharSet);
        dest.writeString(this.userStyleSheet);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.faxNumber);
        dest.writeString(this.mobileNumber);
        dest.writeString(this.email);
        dest.writeString(this.address);
        dest.writeString(this.city);
        dest.writeString(this.country);
        dest.writeString(this.mailServer);
        dest.writeString(this.smtpServer);
        dest.writeString(this.mailBoxPassword);
        dest.writeString(this.mailBoxUN);
        // Booleans are written as a single byte, 1 for true and 0 for false, at the same position
        // where the constructor reads them.
        dest.writeByte(this.allowLock ? (byte) 1 : (byte) 0);
        dest.writeString(this.userLocation);
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeString(this.contactId);
        dest.writeString(this.structureId);
        dest.writeString(this.token);
        dest.writeString(this.userRole);
    }

    public User() {
    }

    /**
     * Mirrors writeToParcel line for line, so a new field needs a write and a read at matching
     * positions, or every later value is read into the wrong field.
     */
    protected User(Parcel in) {
        this.loginCode = in.readString();
        this.loginName = in.readString();
        this.userCode = in.readString();
        this.userName = in.readString();
        this.groupCode = in.readString();
        this.groupName = in.readString();
        this.projectCode = in.readString();
        this.projectName = in.readString();
        this.userLanguage = in.readString();
        this.userFirstMenu = in.readString();
        this.userCharSet = in.readString();
        this.userStyleSheet = in.readString();
        this.phoneNumber = in.readString();
        this.faxNumber = in.readString();
        this.mobileNumber = in.readString();
        this.email = in.readString();
        this.address = in.readString();
        this.city = in.readString();
        this.country = in.readString();
        this.mailServer = in.readString();
        this.smtpServer = in.readString();
        this.mailBoxPassword = in.readString();
        this.mailBoxUN = in.readString();
        // Any nonzero byte reads back as true.
        this.allowLock = in.readByte() != 0;
        this.userLocation = in.readString();
        this.active = in.readByte() != 0;
        this.contactId = in.readString();
        this.structureId = in.readString();
        this.token = in.readString();
        this.userRole = in.readString();
    }

    /**
     * Creator that the Parcelable framework calls to rebuild a User or allocate a User array.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
