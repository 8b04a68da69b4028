/*
 * Gson target for a PIN check reply, with its result kept as text.
 */
package com.almedor.zajel.models;

import com.google.gson.annotations.SerializedName;

public class CheckPinCodeServiceResponse {
    @SerializedName("CheckPinCodeResult")
    public String checkPincodeResult;
}
