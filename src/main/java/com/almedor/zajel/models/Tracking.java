/*
 * One tracking entry mapped by Gson from uppercase JSON keys, with every value held as a String.
 */
package com.almedor.zajel.models;

import com.google.gson.annotations.SerializedName;

public class Tracking {
    @SerializedName("FROMUSER")
    public String fromUser;
    @SerializedName("FROMUSER_AR")
    public String fromUserAr;
    @SerializedName("TOUSER")
    public String toUser;
    @SerializedName("TOUSER_AR")
    public String toUserAr;
    @SerializedName("TSF_DATE")
    public String tsfDate;
    @SerializedName("TSF_DESCRIPTION")
    public String tsfDescription;
    /**
     * Held as text here, though InboxDetails reads the same key as a boolean.
     */
    @SerializedName("TSF_ISREAD")
    public String tsfIsRead;
    @SerializedName("TSF_PURPOSE")
    public String tsfPurpose;
    @SerializedName("TSF_PURPOSE_AR")
    public String tsfPurposeAr;
}
