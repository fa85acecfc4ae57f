/*
 * Bundles a value string, a main image File and a list of image files, all held in final fields.
 */
package com.galrotix.epicentrk.event;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TextImageTask {

    private final String value;
    private final File image;
    private final List<File> images;

    /**
     * The image is also wrapped in a new one-element list.
     */
    public TextImageTask(String value, File image) {
        this.value = value;
        this.image = image;
        images = new ArrayList<>();
        images.add(image);
    }

    /**
     * Keeps the given list as passed, so image need not be in it, and later changes to that list
     * show through getImages.
     */
    public TextImageTask(String value, File image, List<File> images) {
        this.value = value;
        this.image = image;
        this.images = images;
    }

    public List<File> getImages() {
        return images;
    }

    public String getValue() {
        return value;
    }

    public File getImage() {
        return image;
    }
}
