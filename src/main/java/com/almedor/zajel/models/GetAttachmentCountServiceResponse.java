/*
 * Gson target whose attachment count arrives as a string, not a number.
 */
package com.almedor.zajel.models;

import com.google.gson.annotations.SerializedName;

public class GetAttachmentCountServiceResponse {
    @SerializedName("GetAttachmentCountResult")
    public String attachmentsCount;
}
