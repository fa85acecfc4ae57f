package com.galrotix.epicentrk.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.galrotix.epicentrk.camera.GraphicOverlay;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;

/**
 * Graphic instance for rendering TextBlock position, size, and ID within an associated graphic
 * overlay view.
 */
public class OcrGraphic extends GraphicOverlay.Graphic {


    private static final int TEXT_COLOR = Color.WHITE;

    /**
     * Static paints are built by the first instance and shared by all graphics, so changing one
     * changes every graphic.
     */
    private static Paint rectPaint;
    private static Paint textPaint;
    private final TextBlock textBlock;

    /**
     * Stays 0 unless setId is called.
     */
    private int id;

    public OcrGraphic(GraphicOverlay overlay, TextBlock text) {
        super(overlay);

        textBlock = text;

        if (rectPaint == null) {
            rectPaint = new Paint();
            rectPaint.setColor(TEXT_COLOR);
            rectPaint.setStyle(Paint.Style.STROKE);
            rectPaint.setStrokeWidth(4.0f);
        }

        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setColor(TEXT_COLOR);
            textPaint.setTextSize(54.0f);
        }
        // Redraw the overlay, as this graphic has been added.
        postInvalidate();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public TextBlock getTextBlock() {
        return textBlock;
    }

    /**
     * Checks whether a point is within the bounding box of this graphic.
     * The provided point should be relative to this graphic's containing overlay.
     *
     * @param x An x parameter in the relative context of the canvas.
     * @param y A y parameter in the relative context of the canvas.
     * @return True if the provided point is contained within this graphic's bounding box.
     */
    @Override
    public boolean contains(float x, float y) {
        if (textBlock == null) {
            return false;
        }
        // The block's box goes through translateRect before the test, so x and y must be in the
        // overlay's coordinates.
        RectF rect = new RectF(textBlock.getBoundingBox());
        rect = translateRect(rect);
        return rect.contains(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        if (textBlock == null) {
            return;
        }
        RectF rect = new RectF(textBlock.getBoundingBox());
        rect = translateRect(rect);
        canvas.drawRect(rect, rectPaint);
        // Each line is drawn with its box's left edge and bottom as the text baseline.
        for (Text text : textBlock.getComponents()) {

            float left = translateX(text.getBoundingBox().left);
            float bottom = translateY(text.getBoundingBox().bottom);
            int length = text.getValue().length();
            String value = text.getValue();
            // A 16-character line is shown without its first four characters, e.g.
            // "SIN:123456789012" is drawn as "123456789012".
            if (length==16){
                value = value.substring(4);
            }
            canvas.drawText(value, left, bottom, textPaint);
        }
    }
}
