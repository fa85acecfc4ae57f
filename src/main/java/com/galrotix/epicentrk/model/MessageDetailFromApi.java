/*
 * Gson fills these fields from the upper-case keys of a history answer; with no setters, values
 * come only from parsing and are read through the getters.
 */
package com.galrotix.epicentrk.model;

import com.google.gson.annotations.SerializedName;

/**
 * One answer of a task's history (element of the detail reply's MESSAGES).
 */
public class MessageDetailFromApi {
    @SerializedName("CODEC_ID")
    private String codecID;
    @SerializedName("STATUS_DATE")
    private String statusDate;
    @SerializedName("TO_USER_ID")
    private String toUserID;
    @SerializedName("AVATAR")
    private String avatar;
    @SerializedName("ANSWER")
    private String answer;
    @SerializedName("ANSWER2")
    private String answer2;
    /**
     * Gson maps STATUS to a ChatEntry.Status constant by name; text that names no constant, or a
     * missing key, leaves status null.
     */
    @SerializedName("STATUS")
    private ChatEntry.Status status;
    /**
     * A missing PAID key leaves 0, the int default.
     */
    @SerializedName("PAID")
    private int paid;
    @SerializedName("COMMENT")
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
        // Prints every field except avatar.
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
