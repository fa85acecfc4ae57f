// Stand-in for CameraX's LifecycleCameraController (androidx.camera:camera-view, not served). The camera
// runs while the bound lifecycle is started: its frames (the files of stubs.camera.CameraFrames, in turn)
// go to the analyzer one at a time (the next after the analyzer closes the last), and takePicture gives
// the frame in view as a JPEG picture; a zoom ratio above 1 shows the middle of the files.
package androidx.camera.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Executor;

import stubs.camera.CameraFrames;
import stubs.camera.FrameProxy;

public class LifecycleCameraController {
    private static final String TAG = "CameraController";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<File> frames;
    private CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
    private LifecycleOwner owner;
    private Executor analyzerExecutor;
    private ImageAnalysis.Analyzer analyzer;
    private Thread camera;
    private volatile int current;
    private volatile boolean analyzing;
    private volatile float zoomRatio = 1f;
    PreviewView previewView;

    private final LifecycleEventObserver observer = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_START) startCamera();
            else if (event == Lifecycle.Event.ON_STOP) stopCamera();
            else if (event == Lifecycle.Event.ON_DESTROY) unbind();
        }
    };

    public LifecycleCameraController(@NonNull Context context) {
        frames = CameraFrames.files();
    }

    /** Throws IllegalArgumentException when the device has no camera (no frames are named). */
    public void bindToLifecycle(@NonNull LifecycleOwner lifecycleOwner) {
        if (frames.isEmpty()) throw new IllegalArgumentException("No available camera can be found");
        unbind();
        owner = lifecycleOwner;
        owner.getLifecycle().addObserver(observer);
    }

    public void unbind() {
        stopCamera();
        if (owner != null) owner.getLifecycle().removeObserver(observer);
        owner = null;
    }

    /**
     * The selector is only stored and returned here, and the same frames come for either lens;
     * CameraX switches to the chosen camera.
     */
    public void setCameraSelector(@NonNull CameraSelector selector) {
        cameraSelector = selector;
    }

    @NonNull
    public CameraSelector getCameraSelector() {
        return cameraSelector;
    }

    public void setImageAnalysisAnalyzer(@NonNull Executor executor, @NonNull ImageAnalysis.Analyzer analyzer) {
        synchronized (this) {
            this.analyzerExecutor = executor;
            this.analyzer = analyzer;
        }
    }

    public void clearImageAnalysisAnalyzer() {
        synchronized (this) {
            analyzer = null;
        }
    }

    /** The frames are files, lit as they are: there is no torch to switch. */
    public void enableTorch(boolean torchEnabled) {
    }

    /**
     * A ratio under 1 is raised to 1 and none is capped here, whereas CameraX fails the request
     * for a ratio outside the camera's range and leaves the zoom unchanged.
     */
    public void setZoomRatio(float ratio) {
        zoomRatio = Math.max(1f, ratio);
    }

    public void takePicture(@NonNull final Executor executor, @NonNull final ImageCapture.OnImageCapturedCallback callback) {
        final Thread running = camera;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] jpeg = null;
                IOException failure = null;
                try {
                    if (running == null) throw new IOException("Camera is closed");
                    jpeg = CameraFrames.jpeg(frames.get(current), zoomRatio);
                } catch (IOException e) {
                    failure = e;
                }
                final byte[] picture = jpeg;
                final ImageCaptureException error = failure == null ? null : new ImageCaptureException("Capture failed", failure);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) callback.onError(error);
                        else callback.onCaptureSuccess(new FrameProxy(picture, null));
                    }
                });
            }
        }, "camera-capture").start();
    }

    private synchronized void startCamera() {
        if (camera != null) return;
        camera = new Thread(new Runnable() {
            @Override
            public void run() {
                int next = 0;
                while (Thread.currentThread() == camera) {
                    current = next;
                    File file = frames.get(next);
                    next = (next + 1) % frames.size();
                    showInPreview(file);
                    deliver(file);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "camera");
        camera.setDaemon(true);
        camera.start();
    }

    private synchronized void stopCamera() {
        if (camera != null) camera.interrupt();
        camera = null;
    }

    private void deliver(File file) {
        final ImageAnalysis.Analyzer target;
        final Executor executor;
        synchronized (this) {
            target = analyzer;
            executor = analyzerExecutor;
        }
        if (target == null || analyzing) return;
        try {
            final FrameProxy frame = new FrameProxy(CameraFrames.jpeg(file, zoomRatio), new Runnable() {
                @Override
                public void run() {
                    analyzing = false;
                }
            });
            analyzing = true;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    target.analyze(frame);
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "Cannot read frame " + file, e);
        }
    }

    private void showInPreview(File file) {
        final PreviewView view = previewView;
        if (view == null) return;
        final byte[] bytes;
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                view.show(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }
        });
    }
}
