/*
 * Draws one detected barcode on the overlay canvas: an outline in the marker colour, padded 60
 * pixels beyond the barcode's translated bounding box, and above its top-left corner a filled tab
 * in the same colour that holds the raw value in white text. The constructor builds the three
 * Paint objects once, so draw only works out geometry on each call.
 */
package com.galrotix.epicentrk.view.activity.mlKit.barcodescanner;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.galrotix.epicentrk.view.activity.mlKit.utils.GraphicOverlay;
import com.google.mlkit.vision.barcode.Barcode;

/**
 * Graphic instance for rendering barcode position, size, and ID within an associated graphic overlay
 * view.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic{

    private static final float TEXT_SIZE = 54.0f;
    private static final float STROKE_WIDTH = 8.0f;
    private int markerColor;

    private static final int TEXT_COLOR = Color.WHITE;

    private final Paint rectPaint;
    private final Paint barcodePaint;
    private final Paint labelPaint;

    private final Barcode barcode;

    public Barcode getBarcode() {
        return barcode;
    }

    public Paint getRectPaint() {
        return rectPaint;
    }

    public Paint getBarcodePaint() {
        return barcodePaint;
    }

    public Paint getLabelPaint() {
        return labelPaint;
    }

    public int getMarkerColor() {
        return markerColor;
    }

    BarcodeGraphic(GraphicOverlay overlay,
                   Barcode barcode, int color) {
        super(overlay);

        this.barcode = barcode;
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

    /** Draws the barcode rectangle. */
    @Override
    public void draw(Canvas canvas) {
        // A graphic built without a barcode fails here, the first time it is drawn, not when it is
        // constructed.
        if (barcode == null) {
            throw new IllegalStateException("Attempting to draw a null barcode.");
        }

        // Draws the outline of the barcode
        RectF rect = new RectF(barcode.getBoundingBox());
        float left = translateX(rect.left);
        float right = translateX(rect.right);
        float top = translateY(rect.top);
        float bottom = translateY(rect.bottom);
        // Min and max keep left below right even if translateX reverses their order, while top and
        // bottom are not reordered. Each side then grows by 60 pixels, so a box spanning x
        // 100..300 becomes 40..360.
        rect.left = Math.min(left, right)-60;
        rect.right = Math.max(left, right)+60;
        rect.top = top - 60;
        rect.bottom = bottom + 60;
        canvas.drawRect(rect, rectPaint);

        // Draws a label above the barcode indicating the barcode value that was detected.
        float textWidth = barcodePaint.measureText(barcode.getRawValue());
        // The tab starts one stroke width left of the outline and is TEXT_SIZE plus two stroke
        // widths tall (54 + 16 = 70), ending at the outline's top. For rect.top = 200 it spans y
        // 130..200 and is textWidth + 16 wide.
        canvas.drawRect(
                rect.left - STROKE_WIDTH,
                rect.top - TEXT_SIZE - 2 * STROKE_WIDTH,
                rect.left + textWidth + (2 * STROKE_WIDTH),
                rect.top,
                labelPaint);
        // The baseline sits one stroke width above the tab's bottom, at y 192 in that example.
        canvas.drawText(barcode.getRawValue(), rect.left, rect.top  - STROKE_WIDTH, barcodePaint);
    }

}
