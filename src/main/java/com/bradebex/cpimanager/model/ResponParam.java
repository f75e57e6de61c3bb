package com.bradebex.cpimanager.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "Param" part of a server reply, carrying the server's messages.
 */
public class ResponParam {
    /**
     * Null when the reply has no "Messages" key; returned as is.
     */
    @SerializedName("Messages")
    private List<String> messages;

    public List<String> getMessages() {
        return messages;
    }
}
