/*
 * Gson target reading InboxDetails records from the GetInboxDetailsResult key.
 */
package com.almedor.zajel.models;

import com.google.gson.annotations.SerializedName;

public class InboxDetailsServiceResponse {
    @SerializedName("GetInboxDetailsResult")
    public InboxDetails[] inboxDetailsResult;
}
