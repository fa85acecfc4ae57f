/*
 * Carries an upload progress value as an int percent, fixed at construction.
 */
package com.galrotix.epicentrk.event;

public class UpdateUploadingProgressEvent {

    private final int mPercent;

    public UpdateUploadingProgressEvent(int percentage) {
        mPercent = percentage;
    }

    public int getPercent() {
        return mPercent;
    }
}
