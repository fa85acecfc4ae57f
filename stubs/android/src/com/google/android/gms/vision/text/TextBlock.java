// Stand-in for Mobile Vision's text.TextBlock (play-services-vision, not served): a paragraph of lines,
// here one block of Tesseract's layout.
package com.google.android.gms.vision.text;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import stubs.vision.Tesseract;

public class TextBlock implements Text {
    private final Tesseract.Block block;

    TextBlock(Tesseract.Block block) {
        this.block = block;
    }

    @Override
    public String getValue() {
        StringBuilder b = new StringBuilder();
        for (Tesseract.Line l : block.lines) b.append(b.length() > 0 ? "\n" : "").append(l.text());
        return b.toString();
    }

    @Override
    public Rect getBoundingBox() {
        return new Rect(block.box);
    }

    @Override
    public Point[] getCornerPoints() {
        return Tesseract.corners(block.box);
    }

    public List<Line> getComponents() {
        List<Line> lines = new ArrayList<>();
        for (Tesseract.Line l : block.lines) lines.add(new Line(l));
        return lines;
    }
}
