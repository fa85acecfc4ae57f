/*
 * Builds a messenger request from a chat entry by copying its recipient, id, text and date, and
 * its getters expose the type, sender id and signature for senders that need them outside the JSON
 * body.
 */
package com.galrotix.epicentrk.repository.data;

import com.galrotix.epicentrk.model.ChatEntry;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A chat message sent by the user, with the same keys as the multipart form of messenger_image.
 */
public class RequestSendMessagePojo extends AbstractDataPacket {
    @Expose
    @SerializedName("FROM_USER_ID")
    private String fromUserId;
    @Expose
    @SerializedName("TO_USER_ID")
    private String toUserId;
    @Expose
    @SerializedName("ID")
    private String messageId;
    @Expose
    @SerializedName("TEXT")
    private String text;
    @Expose
    @SerializedName("DATE_TIME")
    private String dateTime;

    /**
     * message must not be null; its values are read once here, so later changes to the entry do
     * not reach this request.
     */
    public RequestSendMessagePojo(String userId, ChatEntry message, String signature) {
        super("messenger", userId);
        // fromUserId starts as the same value as the inherited userId, so USER_ID and FROM_USER_ID
        // carry the sender twice.
        this.fromUserId = userId;
        this.toUserId = message.getToUserId();
        this.messageId = message.getEntryId();
        this.text = message.getText();
        this.dateTime = message.getDate();
        this.signature = signature;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the sender's userId, not the message id held in messageId.
     */
    public String getId() {
        return userId;
    }

    public String getSignature() {
        return signature;
    }
}
