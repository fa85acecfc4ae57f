// Stand-in for Mobile Vision's text.TextRecognizer (play-services-vision, not served): the text blocks of
// a frame, recognized by Tesseract, keyed 0..n-1 in reading order.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.util.List;

import stubs.vision.Tesseract;

public class TextRecognizer extends Detector<TextBlock> {

    private TextRecognizer() {
    }

    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> items = new SparseArray<>();
        try {
            List<Tesseract.Block> blocks = Tesseract.recognize(frame.getBitmap());
            for (int i = 0; i < blocks.size(); i++) items.put(i, new TextBlock(blocks.get(i)));
        } catch (IOException e) {
            Log.e("TextRecognizer", "recognition failed", e);
        }
        return items;
    }

    @Override
    public boolean isOperational() {
        return Tesseract.available();
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * The Context given to the Builder is not used.
         */
        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
