// Stand-in for CameraX's ImageCapture (androidx.camera:camera-core, not served): its callback for a taken
// picture held in memory.
package androidx.camera.core;

public final class ImageCapture {
    private ImageCapture() {
    }

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
            image.close();
        }

        public void onError(ImageCaptureException exception) {
        }
    }
}
