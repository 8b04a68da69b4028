/*
 * A contact as the service sends it, carried between screens as a Parcelable. When
 * ToContactsActivity reads the list, Gson fills gctId, name and arName by field name. The two
 * flags travel only inside the parcel, and toString picks the name that matches the current app
 * language.
 */
package com.almedor.zajel.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.almedor.zajel.utils.SharedPreferneceSingleton;

public class Contact implements Parcelable {
    public int gctId;
    public String name;
    public String arName;
    private boolean selected;
    private boolean toContact;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isToContact() {
        return toContact;
    }

    public void setToContact(boolean toContact) {
        this.toContact = toContact;
    }

    /**
     * The name in the app's language, which a To or CC dropdown puts in its field.
     */
    @Override
    public String toString() {
        // Compared ignoring case, so a saved "ar" returns arName and any other language returns
        // name.
        return SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("AR") ? arName : name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly, because a parcel holds its
        // values without names.
        dest.writeInt(this.gctId);
        dest.writeString(this.name);
        dest.writeString(this.arName);
        // Each boolean is written as a single byte, 1 or 0; reading treats any nonzero byte as
        // true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.toContact ? (byte) 1 : (byte) 0);
    }

    /**
     * The no-argument constructor that Gson uses when it reads contacts from a response.
     */
    public Contact() {
    }

    protected Contact(Parcel in) {
        this.gctId = in.readInt();
        this.name = in.readString();
        this.arName = in.readString();
        this.selected = in.readByte() != 0;
        this.toContact = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
