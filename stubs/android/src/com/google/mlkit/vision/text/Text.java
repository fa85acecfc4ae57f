// Stand-in for ML Kit's Text (play-services-mlkit-text-recognition 16.x, not served): the blocks, lines
// and elements (words) Tesseract found, with their corners.
package com.google.mlkit.vision.text;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import stubs.vision.Tesseract;

/**
 * Wraps Tesseract's blocks, lines and words one to one; corner points here are always the four
 * corners of an upright box, where ML Kit can give a tilted quadrilateral.
 */
public class Text {
    private final List<TextBlock> blocks = new ArrayList<>();

    Text(List<Tesseract.Block> blocks) {
        for (Tesseract.Block b : blocks) this.blocks.add(new TextBlock(b));
    }

    public List<TextBlock> getTextBlocks() {
        return blocks;
    }

    public static class TextBlock {
        private final List<Line> lines = new ArrayList<>();

        TextBlock(Tesseract.Block block) {
            for (Tesseract.Line l : block.lines) lines.add(new Line(l));
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line {
        private final Tesseract.Line line;
        private final List<Element> elements = new ArrayList<>();

        Line(Tesseract.Line line) {
            this.line = line;
            for (Tesseract.Word w : line.words) elements.add(new Element(w));
        }

        public List<Element> getElements() {
            return elements;
        }

        public Point[] getCornerPoints() {
            return Tesseract.corners(line.box);
        }
    }

    public static class Element {
        private final Tesseract.Word word;

        Element(Tesseract.Word word) {
            this.word = word;
        }

        public String getText() {
            return word.text;
        }

        public Point[] getCornerPoints() {
            return Tesseract.corners(word.box);
        }
    }
}
