/*
 * Carries the id of one entry as a fixed string.
 */
package com.galrotix.epicentrk.event;

public class RetrySendMessageEvent {

    private final String mEntryId;

    public RetrySendMessageEvent(String entryId) {
        mEntryId = entryId;
    }

    public String getEntryId() {
        return mEntryId;
    }
}
