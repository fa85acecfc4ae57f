package com.galrotix.epicentrk.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.camera.view.PreviewView;
import androidx.lifecycle.LifecycleOwner;

import java.io.IOException;

/**
 * Shows the preview of a {@link CameraSource} and runs the source for the activity it sits in.
 */
public class CameraSourcePreview extends ViewGroup {
    private final PreviewView previewView;
    private CameraSource cameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        previewView = new PreviewView(context);
        addView(previewView);
    }

    /**
     * Starts the source; the overlay's graphics are placed over its frames.
     *
     * @throws IOException if the camera cannot be opened
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        cameraSource.start((LifecycleOwner) getContext(), previewView, overlay);
    }

    /**
     * Stops the camera; the source is kept for a later start.
     */
    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        previewView.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        previewView.layout(0, 0, right - left, bottom - top);
    }
}
