/*
 * Pairs an id with a value string; both are fixed at construction.
 */
package com.galrotix.epicentrk.event;

public class QRTask {
    private final String mId;
    private final String value;

    public QRTask(String id, String value) {
        mId = id;
        this.value = value;
    }

    public String getmId() {
        return mId;
    }

    public String getValue() {
        return value;
    }
}
