// Stand-in for Mobile Vision's barcode.Barcode (play-services-vision, not served): a read barcode.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public String rawValue;

    Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
