package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a sent chat message: the id of the message the server accepted.
 */
public class ResponseSendMessagePojo {
    @SerializedName("MESSAGE_ID")
    private String messageId;

    public String getMessageId() {
        return messageId;
    }
}
