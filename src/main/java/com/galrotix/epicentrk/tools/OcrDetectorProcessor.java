/*
 * Receives each frame's detected text blocks, keeps only those that parse as a numeric code, and
 * adds an OcrGraphic for each to the overlay. The overlay is cleared on every batch and on
 * release, so it shows only the latest accepted blocks.
 */
package com.galrotix.epicentrk.tools;

import android.util.Log;
import android.util.SparseArray;

import com.galrotix.epicentrk.camera.GraphicOverlay;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;

/**
 * A very simple Processor which gets detected TextBlocks and adds them to the graphic manager
 * for display.
 */

public class OcrDetectorProcessor implements Detector.Processor<TextBlock> {

    private GraphicOverlay<OcrGraphic> graphicOverlay;

    public OcrDetectorProcessor(GraphicOverlay<OcrGraphic> ocrGraphicOverlay) {
        this.graphicOverlay = ocrGraphicOverlay;
    }

    @Override
    public void receiveDetections(Detector.Detections<TextBlock> detections) {
        graphicOverlay.clear();
        SparseArray<TextBlock> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); ++i) {
            TextBlock item = items.valueAt(i);
            // Only a 16-character value starting with "SIN:" or any 12-character value goes on to
            // parsing.
            if (item != null &&
                    item.getValue() != null &&
                    (item.getValue().startsWith("SIN:") && item.getValue().length() == 16 ||
                            item.getValue().length() == 12)
                    ) {
                long code=0;
                try {
                    // A 16-character value drops its first five characters, leaving 11 to parse; a
                    // parse failure or a value of 0 leaves code at 0, and the block is not drawn.
                    code = Long.parseLong(item.getValue().length()==16?item.getValue().substring(5):item.getValue());
                } catch (NumberFormatException ignore) {
                }       if (code!=0) {

                Log.d("OcrDetectorProcessor", "Text detected! " + item.getValue());
                OcrGraphic graphic = new OcrGraphic(graphicOverlay, item);
                graphicOverlay.add(graphic);
            }
            }
        }
    }

    @Override
    public void release() {
        graphicOverlay.clear();
    }
}
