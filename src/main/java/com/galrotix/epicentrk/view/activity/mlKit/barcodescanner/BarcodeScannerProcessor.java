/*
 * Runs ML Kit barcode detection on camera frames, outlines each hit on the graphic overlay, and
 * hands a chosen code back to the calling activity as its result. The constructor turns the
 * requested format names into a scanner client; detectInImage passes a frame to that client, and
 * onSuccess handles the barcodes found. When mCodesRequired is non-empty, only listed display
 * values end the scan; otherwise the first detected code does. With the static TEST flag set,
 * onSuccess delegates to test() and touches drive a gesture detector instead.
 */
package com.galrotix.epicentrk.view.activity.mlKit.barcodescanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.galrotix.epicentrk.tools.Config;
import com.galrotix.epicentrk.view.activity.mlKit.CameraXLivePreviewActivity;
import com.galrotix.epicentrk.view.activity.mlKit.VisionProcessorBase;
import com.galrotix.epicentrk.view.activity.mlKit.utils.GraphicOverlay;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

/** Barcode detector that returns a scanned code to the calling activity. */
public class BarcodeScannerProcessor extends VisionProcessorBase<List<Barcode>> {

    private static final String TAG = "BarcodeProcessor";
    /**
     * Switches on tap-to-collect mode: a gesture detector is created, onSuccess delegates to
     * test(), and onTouchEvent forwards events. While it is false, none of these branches run.
     */
    private static boolean TEST = false;
    /**
     * Static, so in TEST mode the count is shared by every instance and carries over between
     * scanner sessions; it counts barcodes, not frames.
     */
    private static int framesProcessed = 0;
    /**
     * test() redraws every frames-th barcode it counts.
     */
    private int frames = 4;

    private final BarcodeScanner barcodeScanner;
    private List<String> mCodesFormats;
    private List<String> mCodesRequired;
    private Activity mActivity;
    private Config.ScanMode scanMode;
    private List<Rect> rects = new ArrayList<>();
    private List<Rect> rectsCurrent = new ArrayList<>();
    private GraphicOverlay graphicOverlay;
    private GestureDetector gestureDetector;

    public BarcodeScannerProcessor(
            Context context,
            List<String> mCodesFormats,
            List<String> mCodesRequired,
            Config.ScanMode scanMode,
            Activity mActivity,
            GraphicOverlay graphicOverlay) {
        super(context);
        this.graphicOverlay = graphicOverlay;
        this.mCodesFormats = mCodesFormats;
        this.mCodesRequired = mCodesRequired;
        this.mActivity = mActivity;

        if(TEST) {
            gestureDetector = new GestureDetector(context, new CaptureGestureListener());
            setClear(false);
        }

        // A null or empty format list falls back to EAN-8, EAN-13 and Code 128.
        if (mCodesFormats != null && !mCodesFormats.isEmpty()) {
            int codesFormatsInt = getBarcodeFormats(mCodesFormats);
            BarcodeScannerOptions options =
                    new BarcodeScannerOptions.Builder()
                            .setBarcodeFormats(codesFormatsInt)
                            .build();
            barcodeScanner = BarcodeScanning.getClient(options);
        }else {
            BarcodeScannerOptions options =
                    new BarcodeScannerOptions.Builder()
                            .setBarcodeFormats(
                                    Barcode.FORMAT_EAN_8,
                                    Barcode.FORMAT_EAN_13,
                                    Barcode.FORMAT_CODE_128)
                            .build();
            barcodeScanner = BarcodeScanning.getClient(options);
        }
    }

    /**
     * Combines known format names into one bitmask. Names not in the switch, lowercase spellings
     * included, are skipped, and a list of only unknown names yields 0. For example ["EAN_13",
     * "QR_CODE"] gives FORMAT_EAN_13 | FORMAT_QR_CODE.
     */
    private int getBarcodeFormats(List<String> list){
        int codesFormatsInt = 0;

        for (String code:list) {
            switch (code){
                case "EAN_8":
                    codesFormatsInt = addFormat(codesFormatsInt, Barcode.FORMAT_EAN_8);
                    break;
                case "EAN_13":
                    codesFormatsInt = addFormat(codesFormatsInt, Barcode.FORMAT_EAN_13);
                    break;
                case "CODE_39":
                    codesFormatsInt = addFormat(codesFormatsInt, Barcode.FORMAT_CODE_39);
                    break;
                case "CODE_93":
                    codesFormatsInt = addFormat(codesFormatsInt, Barcode.FORMAT_CODE_93);
                    break;
                case "CODE_128":
                    codesFormatsInt = addFormat(codesFormatsInt, Barcode.FORMAT_CODE_128);
                    break;
                case "UPC_A":
                    codesFormatsInt = addFormat(codesFormatsInt, Barcode.FORMAT_UPC_A);
                    break;
                case "UPC_E":
                    codesFormatsInt = addFormat(codesFormatsInt, Barcode.FORMAT_UPC_E);
                    break;
                case "QR_CODE":
                    codesFormatsInt = addFormat(codesFormatsInt, Barcode.FORMAT_QR_CODE);
                    break;
                case "ITF":
                    codesFormatsInt = addFormat(codesFormatsInt, Barcode.FORMAT_ITF);
                    break;
                case "DATA_MATRIX":
                    codesFormatsInt = addFormat(codesFormatsInt, Barcode.FORMAT_DATA_MATRIX);
                    break;
                case "CODABAR":
                    codesFormatsInt = addFormat(codesFormatsInt, Barcode.FORMAT_CODABAR);
                    break;
                case "AZTEC":
                    codesFormatsInt = addFormat(codesFormatsInt, Barcode.FORMAT_AZTEC);
                    break;
                case "PDF417":
                    codesFormatsInt = addFormat(codesFormatsInt, Barcode.FORMAT_PDF417);
                    break;

            }
        }
        return codesFormatsInt;
    }

    @Override
    public void stop() {
        super.stop();
        // The scanner is closed after the base class stops; barcodeScanner is final and never
        // recreated, so this instance is not meant to scan again.
        barcodeScanner.close();
    }

    @Override
    protected Task<List<Barcode>> detectInImage(InputImage image) {
        return barcodeScanner.process(image);
    }

    @Override
    protected void onSuccess(
            @NonNull List<Barcode> barcodes,
            @NonNull GraphicOverlay graphicOverlay) {

        if (TEST) {

            test(barcodes, graphicOverlay);

        } else {
            // Colour shows the match state: green for a display value in mCodesRequired, red for
            // one not in it, and light grey when no list was given. Matching is exact string
            // equality through List.contains.
            for (int i = 0; i < barcodes.size(); i++) {
                Barcode barcode = barcodes.get(i);

                if (mCodesRequired != null && !mCodesRequired.isEmpty()) {
                    if (mCodesRequired.contains(barcode.getDisplayValue())) {
                        BarcodeGraphic barcodeGraphic =
                                new BarcodeGraphic(graphicOverlay, barcode, Color.GREEN);
                        graphicOverlay.add(barcodeGraphic);
                    } else {
                        BarcodeGraphic barcodeGraphic =
                                new BarcodeGraphic(graphicOverlay, barcode, Color.RED);
                        graphicOverlay.add(barcodeGraphic);
                    }
                } else {
                    BarcodeGraphic barcodeGraphic =
                            new BarcodeGraphic(graphicOverlay, barcode, Color.LTGRAY);
                    graphicOverlay.add(barcodeGraphic);
                }


            }

            // Every listed barcode in the frame calls sendSuccess, in the detector's list order.
            if (mCodesRequired != null && !mCodesRequired.isEmpty()) {
                for (int i = 0; i < barcodes.size(); i++) {

                    if (mCodesRequired.contains(barcodes.get(i).getDisplayValue())) {
                        sendSuccess(barcodes.get(i));
                    }
                }
            } else {
                // Without a list, any code ends the scan, and only the first one in the detector's
                // list is returned.
                if(barcodes.size() > 0) {
                    sendSuccess(barcodes.get(0));
                }
            }
        }
    }

    /**
     * Each barcode bumps the shared counter. When the counter reaches frames it resets, the
     * overlay is cleared, and only that barcode is drawn, in blue. With frames = 4 and three
     * barcodes per call, the first call reaches 3, and the first barcode of the second call hits 4
     * and is drawn.
     */
    private void test(List<Barcode> barcodes, GraphicOverlay graphicOverlay) {

        for (int i = 0; i < barcodes.size(); i++) {
            framesProcessed++;

            if (framesProcessed == frames) {

                framesProcessed = 0;
                graphicOverlay.clear();

                Barcode barcode = barcodes.get(i);
                BarcodeGraphic barcodeGraphic =
                        new BarcodeGraphic(graphicOverlay, barcode, Color.BLUE);
                graphicOverlay.add(barcodeGraphic);
            }
        }
    }

    /**
     * Returns the display value under the extra key "QR_VALUE" with RESULT_OK and finishes the
     * activity, whatever the barcode's format.
     */
    private void sendSuccess(Barcode barcode) {
        Intent intent = new Intent();
        intent.putExtra("QR_VALUE", barcode.getDisplayValue());
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }

    @Override
    protected void onFailure(@NonNull Exception e) {
        Log.e(TAG, "Barcode detection failed " + e);
    }

    /**
     * Outside TEST mode, every touch is reported as handled without any action on it.
     */
    public boolean onTouchEvent(MotionEvent e) {
        if (TEST) {
            return gestureDetector.onTouchEvent(e);
        } else {
            return true;
        }
    }

    private class CaptureGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return onTap(e.getRawX(), e.getRawY())
                    || super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            ((CameraXLivePreviewActivity) mActivity).toggleCamera();
            return true;
        }

    }

    /**
     * Looks up the graphic under the raw screen point. A non-empty raw value is passed to the
     * activity's addBarcode, and the graphic is replaced by a green copy. The method returns true
     * whenever a hit graphic has a non-null raw value, even an empty one, so onSingleTapConfirmed
     * then skips the superclass call.
     */
    private boolean onTap(float rawX, float rawY) {
        Log.d("onTap", "rawX = " + rawX + "; rawY = " + rawY);
        BarcodeGraphic graphic = graphicOverlay.getGraphicAtLocation(rawX, rawY);
        String text = null;

        if (graphic != null) {
            text = graphic.getBarcode().getRawValue();
            if (text != null && !text.isEmpty()) {
                ((CameraXLivePreviewActivity) mActivity).addBarcode(text);
                graphicOverlay.remove(graphic);
                BarcodeGraphic barcodeGraphic =
                        new BarcodeGraphic(graphicOverlay, graphic.getBarcode(), Color.GREEN);
                graphicOverlay.add(barcodeGraphic);
            } else {
                Log.d(TAG, "text data is null");
            }
        } else {
            Log.d(TAG, "no text detected");
        }
        return text != null;
    }

    /**
     * ORs one format into the mask, and a zero mask simply takes the format. EAN_8 then EAN_13
     * gives FORMAT_EAN_8 | FORMAT_EAN_13.
     */
    private int addFormat(int codesFormats, int format){
        if(codesFormats != 0){
            codesFormats = codesFormats | format;
        } else {
            codesFormats = format;
        }
        return codesFormats;
    }
}
