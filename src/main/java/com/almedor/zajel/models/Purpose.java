/*
 * Purpose text read from the PURPOSE key; purposeAr has no SerializedName.
 */
package com.almedor.zajel.models;

import com.google.gson.annotations.SerializedName;

public class Purpose {
    @SerializedName("PURPOSE")
    public String purpose;
    public String purposeAr;
}
