/*
 * Extends TaskResponseStatus with a comment, a codec id and new message text read from JSON, plus
 * a forceRefresh flag set in code. The result flag goes to the parent through each constructor.
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.SerializedName;

public class TaskResponseAnswer extends TaskResponseStatus {
    @SerializedName("COMMENT")
    private String comment;
    /**
     * Stored as an int, so it is 0 when REFRESH_CODEC_ID is missing.
     */
    @SerializedName("REFRESH_CODEC_ID")
    private int codecID;
    @SerializedName("NEW_MESSAGE_TEXT")
    private String newMessageText;
    private boolean forceRefresh;

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public TaskResponseAnswer(boolean result) {
        super(result);
    }

    /**
     * Same as the single-argument constructor but also stores the comment; the other text fields
     * stay null.
     */
    public TaskResponseAnswer(boolean result, String comment) {
        super(result);
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getCodecID() {
        return codecID;
    }

    public void setCodecID(int codecID) {
        this.codecID = codecID;
    }

    public String getNewMessageText() {
        return newMessageText;
    }

    public void setNewMessageText(String newMessageText) {
        this.newMessageText = newMessageText;
    }
}
