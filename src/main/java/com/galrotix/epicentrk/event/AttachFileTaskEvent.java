/*
 * Carries a main File plus a list of image files; the list reference is final.
 */
package com.galrotix.epicentrk.event;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachFileTaskEvent {

    private final File mFile;
    private final List<File> images;

    /**
     * The single file also becomes the only image in a new list.
     */
    public AttachFileTaskEvent(File file) {
        mFile = file;
        images = new ArrayList<>();
        images.add(file);
    }

    public AttachFileTaskEvent(File file, List<File> images) {
        mFile = file;
        this.images = images;
    }

    public List<File> getImages() {
        return images;
    }

    public File getFile() {
        return mFile;
    }
}
