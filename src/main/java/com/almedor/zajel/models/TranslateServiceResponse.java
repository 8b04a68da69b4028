package com.almedor.zajel.models;

import com.google.gson.annotations.SerializedName;

public class TranslateServiceResponse {
    @SerializedName("TranslateResult")
    public String translateResult;
}
