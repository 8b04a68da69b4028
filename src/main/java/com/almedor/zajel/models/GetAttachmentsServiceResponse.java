/*
 * Same shape as GetAttachmentServiceResponse, but read from the GetAttachmentsResult key.
 */
package com.almedor.zajel.models;

import com.google.gson.annotations.SerializedName;

public class GetAttachmentsServiceResponse {
    @SerializedName("GetAttachmentsResult")
    public Attachment[] attachments;
}
