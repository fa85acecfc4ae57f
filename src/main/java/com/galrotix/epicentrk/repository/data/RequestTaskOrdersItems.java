/*
 * Request holding an integer TASK_ID beside the inherited fields, which this constructor leaves
 * unset. getBody appends the ID's decimal digits to the inherited body.
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.SerializedName;

public class RequestTaskOrdersItems extends AbstractDataPacket {
    @SerializedName("TASK_ID")
    private int taskID;

    public RequestTaskOrdersItems(int taskID ){
        super();
        this.taskID=taskID;
    }

    public int getTaskID() {
        return taskID;
    }

    @Override
    public String getBody() {
        return super.getBody()+this.taskID;
    }
}
