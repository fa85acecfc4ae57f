package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the user's payments / task history (element of userPayments).
 */
public class HistoryDetail {
    @SerializedName("codecID")
    private String codecID;
    @SerializedName("retailName")
    private String retailName;
    @SerializedName("payDate")
    private String payDate;
    @SerializedName("amount")
    private int amount;
    @SerializedName("taskStatus")
    private String taskStatus;
    @SerializedName("comment")
    private String comment;
    @SerializedName("messageText")
    private String messageText;
    @SerializedName("answer1")
    private String answer1;
    @SerializedName("answer2")
    private String answer2;
    /**
     * Card state on screen only.
     */
    private transient boolean expanded;

    public String getCodecID() {
        return codecID;
    }

    public String getRetailName() {
        return retailName;
    }

    public String getPayDate() {
        return payDate;
    }

    public int getAmount() {
        return amount;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public String getComment() {
        return comment;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getAnswer1() {
        return answer1;
    }

    public String getAnswer2() {
        return answer2;
    }

    public void setAnswer2(String answer2) {
        this.answer2 = answer2;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getBody() {
        return codecID + payDate + amount;
    }
}
