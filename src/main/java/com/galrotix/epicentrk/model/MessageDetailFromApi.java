package com.galrotix.epicentrk.model;

/**
 * One answer of a task's history (element of the detail reply's MESSAGES).
 */
public class MessageDetailFromApi {
    private String codecID;
    private String statusDate;
    private String toUserID;
    private String avatar;
    private String answer;
    private String answer2;
    private ChatEntry.Status status;
    private int paid;
    private String comment;

    public String getCodecID() {
        return codecID;
    }

    public String getStatusDate() {
        return statusDate;
    }

    public String getToUserID() {
        return toUserID;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAnswer() {
        return answer;
    }

    public String getAnswer2() {
        return answer2;
    }

    public ChatEntry.Status getStatus() {
        return status;
    }

    public int getPaid() {
        return paid;
    }

    public String getComment() {
        return comment;
    }

    @Override
    public String toString() {
        return "MessageDetailFromApi{" +
                "codecID='" + codecID + '\'' +
                ", statusDate='" + statusDate + '\'' +
                ", toUserID='" + toUserID + '\'' +
                ", answer='" + answer + '\'' +
                ", answer2='" + answer2 + '\'' +
                ", status=" + status +
                ", paid=" + paid +
                ", comment='" + comment + '\'' +
                '}';
    }
}
