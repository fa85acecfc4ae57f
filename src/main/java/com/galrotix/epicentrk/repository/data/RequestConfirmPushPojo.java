package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Tells the server that a push message was received (ERROR holds the failure, if any).
 */
public class RequestConfirmPushPojo extends AbstractDataPacket {
    @Expose
    @SerializedName("ID")
    private String entryId;
    @Expose
    @SerializedName("ERROR")
    private String error;

    public RequestConfirmPushPojo(String userId, String entryId, String error, String signature) {
        super("messenger_status", userId);
        this.entryId = entryId;
        this.error = error;
        this.signature = signature;
    }
}
