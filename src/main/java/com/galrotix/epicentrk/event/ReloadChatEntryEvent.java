/*
 * Carries one int index, fixed at construction.
 */
package com.galrotix.epicentrk.event;

public class ReloadChatEntryEvent {

    private final int mIndex;

    public ReloadChatEntryEvent(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }
}
