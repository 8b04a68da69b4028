/*
 * Gson target mapping the GetAttachmentResult key to an Attachment array.
 */
package com.almedor.zajel.models;

import com.google.gson.annotations.SerializedName;

public class GetAttachmentServiceResponse {
    @SerializedName("GetAttachmentResult")
    public Attachment[] attachments;
}
