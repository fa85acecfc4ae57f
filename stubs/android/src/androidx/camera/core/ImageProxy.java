// Stand-in for CameraX's ImageProxy (androidx.camera:camera-core, not served): a frame or picture of the
// camera; see stubs.camera.FrameProxy.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.media.Image;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
    @Override
    void close();

    int getWidth();

    int getHeight();

    int getFormat();

    PlaneProxy[] getPlanes();

    ImageInfo getImageInfo();

    Image getImage();

    Bitmap toBitmap();

    interface PlaneProxy {
        ByteBuffer getBuffer();
    }
}
