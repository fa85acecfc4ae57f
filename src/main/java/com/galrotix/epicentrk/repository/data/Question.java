package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.SerializedName;

/**
 * One question of a task.
 */
public class Question {
    @SerializedName("TEXT")
    private String text;

    public String getText() {
        return text;
    }
}
