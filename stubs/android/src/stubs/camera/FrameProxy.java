// Stand-in helper for CameraX's ImageProxy (androidx.camera, not served): one camera frame or picture,
// held as JPEG bytes.
package stubs.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;

/**
 * JPEG bytes shown as a CameraX frame, decoded once into a bitmap on first need; unlike CameraX,
 * rotation and timestamp are always 0 and the single plane is the whole JPEG with zero row and
 * pixel strides.
 */
public class FrameProxy implements ImageProxy {
    private final byte[] jpeg;
    private final Runnable onClose;
    private Bitmap bitmap;

    public FrameProxy(byte[] jpeg, Runnable onClose) {
        this.jpeg = jpeg;
        this.onClose = onClose;
    }

    private synchronized Bitmap bitmap() {
        if (bitmap == null) bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return bitmap;
    }

    @Override
    public Bitmap toBitmap() {
        return bitmap();
    }

    @Override
    public int getWidth() {
        return bitmap().getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap().getHeight();
    }

    @Override
    public int getFormat() {
        return ImageFormat.JPEG;
    }

    @Override
    public PlaneProxy[] getPlanes() {
        return new PlaneProxy[]{new PlaneProxy() {
            @Override
            public ByteBuffer getBuffer() {
                return ByteBuffer.wrap(jpeg);
            }
        }};
    }

    @Override
    public ImageInfo getImageInfo() {
        return new ImageInfo() {
            @Override
            public int getRotationDegrees() {
                return 0;
            }
        };
    }

    @Override
    public Image getImage() {
        return new Image() {
            @Override
            public int getFormat() {
                return ImageFormat.JPEG;
            }

            @Override
            public int getWidth() {
                return FrameProxy.this.getWidth();
            }

            @Override
            public int getHeight() {
                return FrameProxy.this.getHeight();
            }

            @Override
            public long getTimestamp() {
                return 0;
            }

            @Override
            public int getTransform() {
                return 0;
            }

            @Override
            public int getScalingMode() {
                return 0;
            }

            @Override
            public Plane[] getPlanes() {
                return new Plane[]{new Plane() {
                    @Override
                    public int getRowStride() {
                        return 0;
                    }

                    @Override
                    public int getPixelStride() {
                        return 0;
                    }

                    @Override
                    public ByteBuffer getBuffer() {
                        return ByteBuffer.wrap(jpeg);
                    }
                }};
            }

            @Override
            public void close() {
                FrameProxy.this.close();
            }
        };
    }

    @Override
    public void close() {
        if (onClose != null) onClose.run();
    }
}
