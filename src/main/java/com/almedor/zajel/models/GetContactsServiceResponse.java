/*
 * Gson target mapping the GetContactsResult key to a Contact array.
 */
package com.almedor.zajel.models;

import com.google.gson.annotations.SerializedName;

public class GetContactsServiceResponse {
    @SerializedName("GetContactsResult")
    public Contact[] contacts;
}
