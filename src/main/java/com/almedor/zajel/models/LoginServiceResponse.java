/*
 * Gson target holding the AuthenticateResult value as a plain string.
 */
package com.almedor.zajel.models;

import com.google.gson.annotations.SerializedName;

public class LoginServiceResponse {
    @SerializedName("AuthenticateResult")
    public String authenticatedUser;
}
