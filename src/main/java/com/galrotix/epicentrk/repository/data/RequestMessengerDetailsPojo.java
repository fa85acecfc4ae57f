/*
 * Request carrying a task ID, a TP value and START/FINISH strings, built through the two-argument
 * superclass constructor with type and user ID, and no signature. getBody appends the task ID and
 * then TP to the inherited body; start and finish go into the JSON but not into the body.
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.SerializedName;

public class RequestMessengerDetailsPojo extends AbstractDataPacket {
    @SerializedName("START")
    private String start;
    @SerializedName("FINISH")
    private String finish;
    @SerializedName("TASK_ID")
    private String taskID;
    @SerializedName("TP")
    private String tp;
    public RequestMessengerDetailsPojo(String type,String userID,String tp,String taskID,String start,String finish ){

        super(type, userID);
        this.taskID= taskID;
        this.tp = tp;
        this.start = start;
        this.finish = finish;
    }

    @Override
    public String getBody() {
        return super.getBody()+this.taskID+this.tp;
    }

    public String getTp() {
        return this.tp;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }

    public String getTaskID() {
        return this.taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }
}
