// Stand-in for ML Kit's Barcode (barcode-scanning 16.x, not served): one barcode read by ZXing.
package com.google.mlkit.vision.barcode;

import android.graphics.Rect;

/**
 * One decoded barcode; getDisplayValue here returns the raw value unchanged, whereas ML Kit may
 * give a friendlier display form.
 */
public class Barcode {
    public static final int FORMAT_ALL_FORMATS = 0;
    public static final int FORMAT_CODE_128 = 1;
    public static final int FORMAT_CODE_39 = 2;
    public static final int FORMAT_CODE_93 = 4;
    public static final int FORMAT_CODABAR = 8;
    public static final int FORMAT_DATA_MATRIX = 16;
    public static final int FORMAT_EAN_13 = 32;
    public static final int FORMAT_EAN_8 = 64;
    public static final int FORMAT_ITF = 128;
    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_UPC_A = 512;
    public static final int FORMAT_UPC_E = 1024;
    public static final int FORMAT_PDF417 = 2048;
    public static final int FORMAT_AZTEC = 4096;

    private final String value;
    private final Rect box;
    private final int format;

    Barcode(String value, Rect box, int format) {
        this.value = value;
        this.box = box;
        this.format = format;
    }

    public String getRawValue() {
        return value;
    }

    public String getDisplayValue() {
        return value;
    }

    public Rect getBoundingBox() {
        return box;
    }

    public int getFormat() {
        return format;
    }
}
