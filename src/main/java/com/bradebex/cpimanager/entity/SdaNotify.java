package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Notification read from the notify service; a plain Gson object, not stored in the database.
 */
public class SdaNotify implements Serializable {
    @SerializedName("CONTENT")
    private String content;

    /**
     * Creation time as a yyyyMMddHHmmss number; null when the key is missing.
     */
    @SerializedName("CREATE_TIME")
    private Long createTime;

    public String getContent() {
        return content;
    }

    public Long getCreateTime() {
        return createTime;
    }
}
