/*
 * Signed check-in request naming one trade point.
 */
package com.galrotix.epicentrk.repository.data;

import com.galrotix.epicentrk.tools.Config;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Check-in at a trade point (TP). Always of type Config.CHECK_IN_TYPE.
 */
public class RequestCheckIn extends AbstractDataPacket {
    @Expose
    @SerializedName("TP_ID")
    private String tpId;

    public RequestCheckIn(String userId, String tpId, String signature) {
        super(Config.CHECK_IN_TYPE, userId);
        this.tpId = tpId;
        this.signature = signature;
    }

    @Override
    public String getBody() {
        // The signed text is the check-in type, the user id and tpId joined without separators; a
        // null tpId adds the text "null".
        return super.getBody() + tpId;
    }
}
