/*
 * Gson target reading a Tracking array from the GetTrackingResult key.
 */
package com.almedor.zajel.models;

import com.google.gson.annotations.SerializedName;

public class GetTrackingServiceResponse {
    @SerializedName("GetTrackingResult")
    public Tracking[] trackingList;
}
