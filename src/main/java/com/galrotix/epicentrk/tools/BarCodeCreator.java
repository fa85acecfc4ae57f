/*
 * Draws a barcode bitmap, using EAN-13 for 13-character numeric strings and Code 128 for
 * everything else or whenever EAN-13 encoding fails.
 */
package com.galrotix.epicentrk.tools;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.regex.Pattern;

public class BarCodeCreator {

    /**
     * Accepts an optional minus sign and digits with an optional decimal part, so "-12" and "3.5"
     * pass and "1e5" does not.
     */
    private static Pattern pattern = Pattern.compile("-?\\d+(\\.\\d+)?");

    public static boolean isNumeric(String strNum) {
        if (strNum == null) {
            return false;
        }
        return pattern.matcher(strNum).matches();
    }

    public static Bitmap create(int width, int height, String barCode) {

        BitMatrix bitMatrix = null;
        // isNumeric also passes 13-character strings with a sign or a point, e.g. "-123456789012";
        // if the EAN-13 writer rejects one, bitMatrix stays null and the Code 128 branch runs.
        if (barCode != null && barCode.length() == 13 && isNumeric(barCode)) {
            try {
                bitMatrix = new MultiFormatWriter().encode(
                        barCode,
                        BarcodeFormat.EAN_13, width, height
                );
            } catch (WriterException | IllegalArgumentException e) {
                // A wrong check digit is refused here; such a code is drawn as Code 128 below.
                e.printStackTrace();
            }
        }
        if (bitMatrix == null) {
            try {
                bitMatrix = new MultiFormatWriter().encode(
                        barCode,
                        BarcodeFormat.CODE_128, width, height
                );
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }

        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
        return barcodeEncoder.createBitmap(bitMatrix);
    }
}
