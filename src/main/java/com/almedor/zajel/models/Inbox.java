/*
 * One inbox entry with a counter, an image name and names, filled by Gson and able to travel
 * through a Parcel.
 */
package com.almedor.zajel.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Inbox implements Parcelable {
    @SerializedName("Counter")
    public int counter;
    @SerializedName("Image")
    public String imageName;
    @SerializedName("InboxName")
    public String inboxName;
    /**
     * Carries no SerializedName key, unlike the fields above it.
     */
    public String inboxNameAr;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (counter, image, name) must match the Parcel constructor's read order,
        // or values land in the wrong fields.
        dest.writeInt(this.counter);
        dest.writeString(this.imageName);
        dest.writeString(this.inboxName);
    }

    public Inbox() {
    }

    protected Inbox(Parcel in) {
        this.counter = in.readInt();
        this.imageName = in.readString();
        this.inboxName = in.readString();
    }

    /**
     * Rebuilds instances from a Parcel for Android's Parcelable framework.
     */
    public static final Parcelable.Creator<Inbox> CREATOR = new Parcelable.Creator<Inbox>() {
        @Override
        public Inbox createFromParcel(Parcel source) {
            return new Inbox(source);
        }

        @Override
        public Inbox[] newArray(int size) {
            return new Inbox[size];
        }
    };
}
