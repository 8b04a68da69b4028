/*
 * Describes one attachment (URL, file name, Word flag, local path) that can travel through a
 * Parcel, with the constructor reading fields in the order writeToParcel writes them.
 */
package com.almedor.zajel.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Attachment implements Parcelable {
    public String InitialFileUrl;
    public String fileName;
    public boolean WordDocument;
    public String path;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly; reordering either side shifts
        // every later field.
        dest.writeString(this.InitialFileUrl);
        dest.writeString(this.fileName);
        // The boolean goes as one byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte(this.WordDocument ? (byte) 1 : (byte) 0);
        dest.writeString(this.path);
    }

    public Attachment() {
    }

    protected Attachment(Parcel in) {
        this.InitialFileUrl = in.readString();
        this.fileName = in.readString();
        this.WordDocument = in.readByte() != 0;
        this.path = in.readString();
    }

    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
