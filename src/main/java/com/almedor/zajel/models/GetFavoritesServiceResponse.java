/*
 * Gson target reading a Contact array from the GetFavoritesResult key.
 */
package com.almedor.zajel.models;

import com.google.gson.annotations.SerializedName;

public class GetFavoritesServiceResponse {
    @SerializedName("GetFavoritesResult")
    public Contact[] contacts;
}
