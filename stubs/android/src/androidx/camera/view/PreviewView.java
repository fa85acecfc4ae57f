// Stand-in for CameraX's PreviewView (androidx.camera:camera-view, not served): shows what the camera of
// its controller sees, scaled to fill the view.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class PreviewView extends FrameLayout {
    private final ImageView image;

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setController(LifecycleCameraController controller) {
        if (controller != null) controller.previewView = this;
    }

    void show(Bitmap frame) {
        image.setImageBitmap(frame);
    }
}
