package com.bradebex.cpimanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of a POST call, wrapping the payload under "ApiData".
 */
public class BodyModel<T> {
    @SerializedName("ApiData")
    private T apiData;

    public BodyModel(T data) {
        this.apiData = data;
    }
}
