/*
 * Read-only response for a task check: type, user ID, a nested TaskPrice object and a signature.
 * With no constructor or setter, the fields are set only by deserialization such as Gson's.
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseCheckTask {
    @Expose
    @SerializedName("TYPE")
    private String type;
    @Expose
    @SerializedName("USER_ID")
    private String userID;
    @Expose
    @SerializedName("TASK_PRICE")
    private TaskPrice taskPrice;
    @Expose
    @SerializedName("SIGNATURE")
    private String signature;

    public String getType() {
        return this.type;
    }

    public String getUserID() {
        return this.userID;
    }

    public TaskPrice getTaskPrice() {
        return this.taskPrice;
    }

    public String getSignature() {
        return this.signature;
    }
}
