package com.bradebex.cpimanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of a POST call: a success flag, the server's copy of the posted object under "Data" and
 * the "Param" part.
 */
public class PostResponModel<T> {
    @SerializedName("Success")
    private boolean success;

    @SerializedName("Data")
    private T data;

    @SerializedName("Param")
    private ResponParam param;

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public ResponParam getParam() {
        return param;
    }
}
