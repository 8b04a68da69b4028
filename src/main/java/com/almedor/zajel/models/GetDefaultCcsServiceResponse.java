/*
 * Gson target reading a Contact array from the GetDefaultCCsResult key.
 */
package com.almedor.zajel.models;

import com.google.gson.annotations.SerializedName;

public class GetDefaultCcsServiceResponse {
    @SerializedName("GetDefaultCCsResult")
    public Contact[] contacts;
}
