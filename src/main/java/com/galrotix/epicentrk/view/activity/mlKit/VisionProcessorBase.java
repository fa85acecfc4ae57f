package com.galrotix.epicentrk.view.activity.mlKit;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageProxy;

import com.galrotix.epicentrk.view.activity.mlKit.utils.GraphicOverlay;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

/**
 * Runs a detector on camera frames, one at a time: a frame that arrives while the previous one is
 * still being detected is dropped. Results are handed to the subclass on the main thread, after the
 * overlay is cleared (unless {@link #setClear(boolean)} turned that off).
 */
public abstract class VisionProcessorBase<T> {
    private boolean clear = true;
    private boolean processing;
    private boolean isShutdown;

    protected VisionProcessorBase(Context context) {
    }

    protected void setClear(boolean clear) {
        this.clear = clear;
    }

    /**
     * Detects in a camera frame; the frame is closed when done. Call on the main thread.
     */
    public void processImageProxy(final ImageProxy image, final GraphicOverlay graphicOverlay) {
        if (isShutdown || processing) {
            image.close();
            return;
        }
        processing = true;
        Bitmap bitmap = image.toBitmap();
        graphicOverlay.setImageSize(bitmap.getWidth(), bitmap.getHeight());
        detectInImage(InputImage.fromBitmap(bitmap, image.getImageInfo().getRotationDegrees()))
                .addOnSuccessListener(new OnSuccessListener<T>() {
                    @Override
                    public void onSuccess(T results) {
                        if (isShutdown) {
                            return;
                        }
                        if (clear) {
                            graphicOverlay.clear();
                        }
                        VisionProcessorBase.this.onSuccess(results, graphicOverlay);
                        graphicOverlay.postInvalidate();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (!isShutdown) {
                            VisionProcessorBase.this.onFailure(e);
                        }
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<T>() {
                    @Override
                    public void onComplete(@NonNull Task<T> task) {
                        processing = false;
                        image.close();
                    }
                });
    }

    /**
     * Stops processing; later frames are dropped.
     */
    public void stop() {
        isShutdown = true;
    }

    protected abstract Task<T> detectInImage(InputImage image);

    protected abstract void onSuccess(@NonNull T results, @NonNull GraphicOverlay graphicOverlay);

    protected abstract void onFailure(@NonNull Exception e);
}
