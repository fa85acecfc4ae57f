package com.galrotix.epicentrk.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view drawn over the camera preview that shows graphics for detected items. Coordinates of the
 * graphics are in camera image pixels and are scaled to the view. Graphics may be added and cleared
 * from the detector thread.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    private final Object lock = new Object();
    private final List<T> graphics = new ArrayList<>();
    private int imageWidth;
    private int imageHeight;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One item drawn on the overlay.
     */
    public static abstract class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /**
         * Whether a point, in the overlay's coordinates, lies on this graphic. None by default.
         */
        public boolean contains(float x, float y) {
            return false;
        }

        public float translateX(float x) {
            return overlay.imageWidth == 0 ? x : x * overlay.getWidth() / overlay.imageWidth;
        }

        public float translateY(float y) {
            return overlay.imageHeight == 0 ? y : y * overlay.getHeight() / overlay.imageHeight;
        }

        public RectF translateRect(RectF rect) {
            return new RectF(translateX(rect.left), translateY(rect.top), translateX(rect.right), translateY(rect.bottom));
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * The size of the camera images the graphics' coordinates refer to.
     */
    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    /**
     * The topmost graphic at a point given in raw screen coordinates, or null.
     */
    @SuppressWarnings("unchecked")
    public <G extends T> G getGraphicAtLocation(float rawX, float rawY) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        synchronized (lock) {
            for (int i = graphics.size() - 1; i >= 0; i--) {
                T graphic = graphics.get(i);
                if (graphic.contains(rawX - location[0], rawY - location[1])) {
                    return (G) graphic;
                }
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
