/*
 * Gson target reading a Contact array from GetDefaultRecipientsResult.
 */
package com.almedor.zajel.models;

import com.google.gson.annotations.SerializedName;

public class GetDefaultRecipientsServiceResponse {
    @SerializedName("GetDefaultRecipientsResult")
    public Contact[] contacts;
}
