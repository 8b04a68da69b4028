/*
 * Gson target reading Inbox entries from the GetInboxesResult key.
 */
package com.almedor.zajel.models;

import com.google.gson.annotations.SerializedName;

public class InboxesServiceResponse {
    @SerializedName("GetInboxesResult")
    public Inbox[] inboxesResult;
}
