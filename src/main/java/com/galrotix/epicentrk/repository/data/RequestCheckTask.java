/*
 * Signed request carrying a scanned code.
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks for the price-list entry of a scanned code.
 */
public class RequestCheckTask extends AbstractDataPacket {
    @Expose
    @SerializedName("CODE")
    private String code;

    public RequestCheckTask(String type, String userId, String code, String signature) {
        super(type, userId);
        this.code = code;
        this.signature = signature;
    }

    @Override
    public String getBody() {
        // The code is the last part of the signed text, after type and userId: type "T", userId
        // "U" and code "123" sign as "TU123".
        return super.getBody() + code;
    }
}
