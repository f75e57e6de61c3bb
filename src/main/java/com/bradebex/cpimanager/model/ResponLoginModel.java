package com.bradebex.cpimanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of a login-service call: a success flag, the payload under "Data" (a LoginModel or a
 * Boolean) and the "Param" part.
 */
public class ResponLoginModel<T> {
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
