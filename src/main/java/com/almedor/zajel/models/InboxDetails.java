/*
 * One inbox detail record, mapped by Gson from uppercase JSON keys and able to travel through a
 * Parcel. writeToParcel and the Parcel constructor must list the same fields in the same order,
 * because a Parcel holds bare values with no field names.
 */
package com.almedor.zajel.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InboxDetails implements Parcelable {
    @SerializedName("STATUS")
    public String status;
    /**
     * Has no SerializedName and starts at -1, a value no real count takes, so code can tell an
     * unset count from zero; because a no-arg constructor exists, Gson keeps this -1 when the JSON
     * lacks the key.
     */
    public int attachmentsCount = -1;
    @SerializedName("DOC_ID")
    public int docId;
    @SerializedName("FROMUSER")
    public String fromUser;
    @SerializedName("FROMUSER_AR")
    public String fromUserAr;
    @SerializedName("FormattedDocumentDate")
    public String formattedDocumentDate;
    @SerializedName("PRIORITY_ID")
    public int priorityId;
    @SerializedName("STRUCTUREID")
    public int structureId;
    @SerializedName("SUBJECT")
    public String subject;
    @SerializedName("TOUSER")
    public String toUser;
    @SerializedName("TOUSER_AR")
    public String toUserAr;
    @SerializedName("TRANSFERNOTES")
    public String transferNotes;
    @SerializedName("TSF_ID")
    public int tsfId;
    /**
     * A JSON boolean here, while Tracking holds the same key as a String.
     */
    @SerializedName("TSF_ISREAD")
    public boolean tsfIsRead;
    @SerializedName("TSF_PURPOSE")
    public String tsfPurpose;
    @SerializedName("TSF_PURPOSE_AR")
    public String tsfPurposeAr;
    @SerializedName("DOC_CATEGORY")
    public int docCategory;
    @SerializedName("REFERENCE")
    public String reference;

    public InboxDetails() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // attachmentsCount goes first and status near the end, unlike the field declarations; what
        // matters is that the constructor below follows this same order.
        dest.writeInt(this.attachmentsCount);
        dest.writeInt(this.docId);
        dest.writeString(this.fromUser);
        dest.writeString(this.fromUserAr);
        dest.writeString(this.formattedDocumentDate);
        dest.writeInt(this.priorityId);
        dest.writeInt(this.structureId);
        dest.writeString(this.subject);
        dest.writeString(this.toUser);
        dest.writeString(this.toUserAr);
        dest.writeString(this.transferNotes);
        dest.writeInt(this.tsfId);
        // The boolean is written as one byte, 1 or 0, and the reader treats any nonzero byte as
        // true.
        dest.writeByte(this.tsfIsRead ? (byte) 1 : (byte) 0);
        dest.writeString(this.tsfPurpose);
        dest.writeString(this.tsfPurposeAr);
        dest.writeInt(this.docCategory);
        dest.writeString(this.status);
        dest.writeString(this.reference);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, so a new field must be added at
     * the same position on both sides.
     */
    protected InboxDetails(Parcel in) {
        this.attachmentsCount = in.readInt();
        this.docId = in.readInt();
        this.fromUser = in.readString();
        this.fromUserAr = in.readString();
        this.formattedDocumentDate = in.readString();
        this.priorityId = in.readInt();
        this.structureId = in.readInt();
        this.subject = in.readString();
        this.toUser = in.readString();
        this.toUserAr = in.readString();
        this.transferNotes = in.readString();
        this.tsfId = in.readInt();
        this.tsfIsRead = in.readByte() != 0;
        this.tsfPurpose = in.readString();
        this.tsfPurposeAr = in.readString();
        this.docCategory = in.readInt();
        this.status = in.readString();
        this.reference = in.readString();
    }

    public static final Creator<InboxDetails> CREATOR = new Creator<InboxDetails>() {
        @Override
        public InboxDetails createFromParcel(Parcel source) {
            return new InboxDetails(source);
        }

        @Override
        public InboxDetails[] newArray(int size) {
            return new InboxDetails[size];
        }
    };
}
