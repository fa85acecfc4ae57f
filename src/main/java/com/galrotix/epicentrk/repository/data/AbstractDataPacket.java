package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Base of the signed packets: the TYPE, USER_ID and SIGNATURE keys. The signed body starts with
 * type followed by userId; subclasses append their own fields to it.
 */
public abstract class AbstractDataPacket implements DataPacket {
    @Expose
    @SerializedName("TYPE")
    protected String type;
    @Expose
    @SerializedName("USER_ID")
    protected String userId;
    @Expose
    @SerializedName("SIGNATURE")
    protected String signature;

    public AbstractDataPacket() {
    }

    public AbstractDataPacket(String type, String userId) {
        this.type = type;
        this.userId = userId;
    }

    @Override
    public String getBody() {
        return type + userId;
    }

    @Override
    public void setSignature(String signature) {
        this.signature = signature;
    }
}
