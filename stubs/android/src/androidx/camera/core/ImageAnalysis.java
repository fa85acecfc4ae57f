// Stand-in for CameraX's ImageAnalysis (androidx.camera:camera-core, not served): its Analyzer of frames.
package androidx.camera.core;

public final class ImageAnalysis {
    private ImageAnalysis() {
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }
}
