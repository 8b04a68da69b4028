/*
 * Gson target whose key is LoadPurposesResult, not a Get-prefixed name.
 */
package com.almedor.zajel.models;

import com.google.gson.annotations.SerializedName;

public class GetPurposeServiceResponse {
    @SerializedName("LoadPurposesResult")
    public Purpose[] purposes;
}
