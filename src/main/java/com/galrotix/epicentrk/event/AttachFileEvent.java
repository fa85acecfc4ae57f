/*
 * Carries one File whose reference cannot be replaced after construction.
 */
package com.galrotix.epicentrk.event;

import java.io.File;

public class AttachFileEvent {

    private final File mFile;

    public AttachFileEvent(File file) {
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }
}
