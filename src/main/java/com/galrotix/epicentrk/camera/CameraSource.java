package com.galrotix.epicentrk.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.view.LifecycleCameraController;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the camera for a detector: every preview frame goes to the detector on a worker thread (the
 * "detector thread"), and a picture comes back as JPEG bytes on the main thread. Frames that arrive
 * while the detector is busy are dropped. Started and stopped by {@link CameraSourcePreview}.
 */
public class CameraSource {
    private static final String TAG = "CameraSource";
    private static final float MAX_ZOOM = 8f;

    public static final int CAMERA_FACING_BACK = CameraSelector.LENS_FACING_BACK;

    private final Context context;
    private final Detector<?> detector;
    private int facing = CAMERA_FACING_BACK;
    private String flashMode;
    private final ExecutorService detectorThread = Executors.newSingleThreadExecutor();
    private LifecycleCameraController controller;
    private float zoom = 1f;

    private CameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        /**
         * @param data the picture as JPEG
         */
        void onPictureTaken(byte[] data);
    }

    /**
     * Opens the camera for the owner's lifecycle and shows it in the view.
     *
     * @throws IOException if there is no camera to open
     */
    void start(LifecycleOwner owner, PreviewView view, final GraphicOverlay<?> overlay) throws IOException {
        controller = new LifecycleCameraController(context);
        controller.setCameraSelector(facing == CAMERA_FACING_BACK
                ? CameraSelector.DEFAULT_BACK_CAMERA : CameraSelector.DEFAULT_FRONT_CAMERA);
        controller.enableTorch(Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode));
        controller.setImageAnalysisAnalyzer(detectorThread, new ImageAnalysis.Analyzer() {
            @Override
            public void analyze(ImageProxy image) {
                try {
                    Bitmap bitmap = image.toBitmap();
                    overlay.setImageSize(bitmap.getWidth(), bitmap.getHeight());
                    detector.receiveFrame(new Frame.Builder().setBitmap(bitmap).build());
                } finally {
                    image.close();
                }
            }
        });
        try {
            controller.bindToLifecycle(owner);
        } catch (IllegalArgumentException e) {
            controller = null;
            throw new IOException("Could not open the camera", e);
        }
        view.setController(controller);
    }

    /**
     * Closes the camera; the source can be started again.
     */
    void stop() {
        if (controller != null) {
            controller.unbind();
            controller = null;
        }
    }

    /**
     * Closes the camera and releases the detector and its processor.
     */
    public void release() {
        stop();
        detectorThread.shutdown();
        detector.release();
    }

    /**
     * Takes a picture; the callbacks run on the main thread. Nothing happens while the camera is
     * closed.
     */
    public void takePicture(final ShutterCallback shutter, final PictureCallback jpeg) {
        LifecycleCameraController camera = controller;
        if (camera == null) {
            return;
        }
        camera.takePicture(ContextCompat.getMainExecutor(context), new ImageCapture.OnImageCapturedCallback() {
            @Override
            public void onCaptureSuccess(@NonNull ImageProxy image) {
                if (shutter != null) {
                    shutter.onShutter();
                }
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] data = new byte[buffer.remaining()];
                buffer.get(data);
                image.close();
                jpeg.onPictureTaken(data);
            }

            @Override
            public void onError(@NonNull ImageCaptureException exception) {
                Log.e(TAG, "Picture failed", exception);
            }
        });
    }

    /**
     * Multiplies the zoom by the given factor, between no zoom and 8x.
     *
     * @return the new zoom ratio
     */
    public float doZoom(float scale) {
        zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * scale));
        if (controller != null) {
            controller.setZoomRatio(zoom);
        }
        return zoom;
    }

    public static class Builder {
        private final CameraSource source;

        public Builder(Context context, Detector<?> detector) {
            source = new CameraSource(context, detector);
        }

        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        /**
         * CameraX picks the frame size itself, close to the screen's, so the request needs nothing
         * more.
         */
        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        /**
         * CameraX picks the frame rate itself.
         */
        public Builder setRequestedFps(float fps) {
            return this;
        }

        /**
         * {@link Camera.Parameters#FLASH_MODE_TORCH} keeps the torch on; null leaves it off.
         */
        public Builder setFlashMode(String mode) {
            source.flashMode = mode;
            return this;
        }

        /**
         * CameraX focuses continuously by itself, which is what the continuous modes ask for.
         */
        public Builder setFocusMode(String mode) {
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }
}
