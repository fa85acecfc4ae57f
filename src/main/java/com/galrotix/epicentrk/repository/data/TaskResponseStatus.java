/*
 * Holds the SUCCESS flag of a reply; when the key is absent it stays false, and the constructor
 * lets the app build one itself.
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.SerializedName;

/**
 * Result flag of a task answer.
 */
public class TaskResponseStatus {
    @SerializedName("SUCCESS")
    private boolean success;

    public TaskResponseStatus(boolean result) {
        this.success = result;
    }

    public boolean isSuccess() {
        return success;
    }
}
