/*
 * Carries one id string, fixed at construction.
 */
package com.galrotix.epicentrk.event;

public class SendTdTaskEvent {
    private final String mId;

    public SendTdTaskEvent(String id) {
        mId = id;
    }

    public String getmId() {
        return mId;
    }
}
