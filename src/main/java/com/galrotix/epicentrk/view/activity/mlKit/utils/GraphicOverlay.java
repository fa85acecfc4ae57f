package com.galrotix.epicentrk.view.activity.mlKit.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The overlay of the ML Kit screens: the camera overlay holding any kind of graphic, whose
 * GraphicOverlay.Graphic the processors' graphics extend.
 */
public class GraphicOverlay extends com.galrotix.epicentrk.camera.GraphicOverlay<com.galrotix.epicentrk.camera.GraphicOverlay.Graphic> {

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
