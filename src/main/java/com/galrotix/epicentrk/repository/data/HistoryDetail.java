/*
 * Holds the fields of one history entry; expanded is transient, so it is never serialized and only
 * tracks the card on screen.
 */
package com.galrotix.epicentrk.repository.data;

/**
 * One entry of the user's payments / task history (element of userPayments).
 */
public class HistoryDetail {
    private String codecID;
    private String retailName;
    private String payDate;
    private int amount;
    private String taskStatus;
    private String comment;
    private String messageText;
    private String answer1;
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

    /**
     * Besides expanded, answer2 is the only field with a setter, so it is the one value that can
     * be replaced after the entry is built.
     */
    public void setAnswer2(String answer2) {
        this.answer2 = answer2;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Joins the three values with no separator: codecID "A1", payDate "X9" and amount 500 give
     * "A1X9500", and a null codecID puts the text "null" at the start.
     */
    public String getBody() {
        return codecID + payDate + amount;
    }
}
