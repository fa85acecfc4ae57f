package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.SerializedName;

/**
 * Check-in reply; STATUS is "OK" on success.
 */
public class ResponseCheckIn {
    @SerializedName("STATUS")
    private String status;

    public String getStatus() {
        return status;
    }
}
