package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.SerializedName;

/**
 * set_card reply. STATUS: 0 card added, 1 no such card, 2 card error.
 */
public class ResponseSetCardPojo {
    @SerializedName("STATUS")
    private int status;

    public int getStatus() {
        return status;
    }
}
