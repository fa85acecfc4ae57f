/*
 * Reply body whose MESSAGES key holds the message details list; getMessages returns null when the
 * key is absent.
 */
package com.galrotix.epicentrk.repository.data;

import com.galrotix.epicentrk.model.MessageDetailFromApi;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseMessagesDetailsPojo {
    @SerializedName("MESSAGES")
    private List<MessageDetailFromApi> messages;

    public List<MessageDetailFromApi> getMessages() {
        return messages;
    }
}
