// Stand-in for Mobile Vision's text.Line (play-services-vision, not served): one line of a text block.
package com.google.android.gms.vision.text;

import android.graphics.Point;
import android.graphics.Rect;

import stubs.vision.Tesseract;

public class Line implements Text {
    private final Tesseract.Line line;

    Line(Tesseract.Line line) {
        this.line = line;
    }

    @Override
    public String getValue() {
        return line.text();
    }

    @Override
    public Rect getBoundingBox() {
        return new Rect(line.box);
    }

    @Override
    public Point[] getCornerPoints() {
        return Tesseract.corners(line.box);
    }
}
