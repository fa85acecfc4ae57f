/*
 * Draws an outlined rectangle on a GraphicOverlay around a rectangle given in image coordinates,
 * stroked in the color passed to the constructor. The paints are built once in the constructor,
 * and draw maps the box into overlay coordinates on each call.
 */
package com.galrotix.epicentrk.view.activity.mlKit.textScanner;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.galrotix.epicentrk.view.activity.mlKit.utils.GraphicOverlay;

public class TextBlockGraphic extends GraphicOverlay.Graphic {
    private static final float TEXT_SIZE = 54.0f;
    private static final float STROKE_WIDTH = 4.0f;

    private final Paint labelPaint;
    private final Paint barcodePaint;
    private final Paint rectPaint;
    private final Rect block;
    private int markerColor ;
    private static final int TEXT_COLOR = Color.WHITE;


    /**
     * The rectangle is kept by reference and read again on every draw, and the color sets the
     * stroke of the outline.
     */
    TextBlockGraphic(GraphicOverlay overlay, Rect block,int color) {
        super(overlay);
        this.block = block;
        markerColor = color;
        rectPaint = new Paint();
        rectPaint.setColor(markerColor);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(STROKE_WIDTH);

        barcodePaint = new Paint();
        barcodePaint.setColor(TEXT_COLOR);
        barcodePaint.setTextSize(TEXT_SIZE);

        labelPaint = new Paint();
        labelPaint.setColor(markerColor);
        labelPaint.setStyle(Paint.Style.FILL);
    }


    @Override
    public void draw(Canvas canvas) {
        // The constructor accepts a null rectangle, so the null only shows up here, on the first
        // draw.
        if (block == null) {
            throw new IllegalStateException("Attempting to draw a null barcode.");
        }

        // Draws the bounding box around the text block.
        RectF rect = new RectF(block);
        // Both edges are mapped first and then ordered with min and max, so left stays no greater
        // than right even if the mapping reverses the x axis.
        float left = translateX(rect.left);
        float right = translateX(rect.right);
        rect.left = Math.min(left, right);
        rect.right = Math.max(left, right);
        // Top and bottom are mapped without reordering.
        rect.top = translateY(rect.top);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, rectPaint);


    }
}
