// Stand-in for Mobile Vision's barcode.BarcodeDetector (play-services-vision, not served): reads the
// barcodes of a frame with ZXing.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.Result;

import java.util.List;

import stubs.vision.Zxing;

/**
 * isOperational is inherited and always true here, whereas Mobile Vision reports false until its
 * detector library is on the device.
 */
public class BarcodeDetector extends Detector<Barcode> {

    private BarcodeDetector() {
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> items = new SparseArray<>();
        List<Result> results = Zxing.read(frame.getBitmap(), null);
        for (int i = 0; i < results.size(); i++) items.put(i, new Barcode(results.get(i).getText()));
        return items;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
