/*
 * Bundles an id, an image File and a value string, all fixed at construction, with a valueInText
 * flag that can still change.
 */
package com.galrotix.epicentrk.event;

import java.io.File;

public class SNTask {

    /**
     * Starts false; only setValueInText changes it, because no constructor sets it.
     */
    private boolean valueInText;
    private final String mId;
    private final File image;
    private final String mValue;

    public boolean isValueInText() {
        return valueInText;
    }

    public void setValueInText(boolean valueInText) {
        this.valueInText = valueInText;
    }

    public SNTask(String id, File image, String value) {
        mId = id;
        this.image = image;
        mValue = value;
    }

    public String getmId() {
        return mId;
    }

    public File getImage() {
        return image;
    }

    public String getmValue() {
        return mValue;
    }
}
