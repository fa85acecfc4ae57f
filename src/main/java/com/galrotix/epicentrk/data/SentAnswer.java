package com.galrotix.epicentrk.data;

import android.graphics.Bitmap;

/**
 * An answer the user sent to a task in this session: its values, the sent status (1 ok, -1
 * error) and the photo preview, if any.
 */
public class SentAnswer {
    private final String answer;
    private final String answer2;
    private final int sentStatus;
    private final Bitmap file;

    public SentAnswer(String answer, String answer2, int sentStatus, Bitmap file) {
        this.answer = answer;
        this.answer2 = answer2;
        this.sentStatus = sentStatus;
        this.file = file;
    }

    public Bitmap getFile() {
        return file;
    }

    public int getSentStatus() {
        return sentStatus;
    }
}
