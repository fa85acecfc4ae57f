/*
 * Reply whose MESSAGES key holds the list of history messages; if the key is missing the list
 * stays null.
 */
package com.galrotix.epicentrk.repository.data;

import com.galrotix.epicentrk.model.MessageFromApi;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseMessagesHistoryPojo {
    @SerializedName("MESSAGES")
    private List<MessageFromApi> messages;

    public List<MessageFromApi> getMessages() {
        return messages;
    }
}
