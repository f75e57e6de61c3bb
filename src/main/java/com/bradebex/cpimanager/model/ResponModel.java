package com.bradebex.cpimanager.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of a GET list call: a success flag, the rows under "Data" and the "Param" part.
 */
public class ResponModel<T> {
    @SerializedName("Success")
    private boolean success;

    /**
     * Null when the reply has no "Data" key.
     */
    @SerializedName("Data")
    private List<T> dataList;

    @SerializedName("Param")
    private ResponParam param;

    public boolean isSuccess() {
        return success;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public ResponParam getParam() {
        return param;
    }
}
