// Stand-in for ML Kit's BarcodeScanning (barcode-scanning 16.x, not served): a scanner that hands the
// image to ZXing, restricted to the formats of the options (0 = all), on a worker thread.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.vision.Zxing;

/**
 * Maps the options' format bits to ZXing formats (0 selects every mapped one) and decodes each
 * image on one shared daemon thread; unlike ML Kit, the image's rotation degrees are ignored and
 * close() releases nothing.
 */
public class BarcodeScanning {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(stubs.vision.Tesseract.DAEMON);
    private static final Map<BarcodeFormat, Integer> FORMATS = new EnumMap<>(BarcodeFormat.class);

    static {
        FORMATS.put(BarcodeFormat.CODE_128, Barcode.FORMAT_CODE_128);
        FORMATS.put(BarcodeFormat.CODE_39, Barcode.FORMAT_CODE_39);
        FORMATS.put(BarcodeFormat.CODE_93, Barcode.FORMAT_CODE_93);
        FORMATS.put(BarcodeFormat.CODABAR, Barcode.FORMAT_CODABAR);
        FORMATS.put(BarcodeFormat.DATA_MATRIX, Barcode.FORMAT_DATA_MATRIX);
        FORMATS.put(BarcodeFormat.EAN_13, Barcode.FORMAT_EAN_13);
        FORMATS.put(BarcodeFormat.EAN_8, Barcode.FORMAT_EAN_8);
        FORMATS.put(BarcodeFormat.ITF, Barcode.FORMAT_ITF);
        FORMATS.put(BarcodeFormat.QR_CODE, Barcode.FORMAT_QR_CODE);
        FORMATS.put(BarcodeFormat.UPC_A, Barcode.FORMAT_UPC_A);
        FORMATS.put(BarcodeFormat.UPC_E, Barcode.FORMAT_UPC_E);
        FORMATS.put(BarcodeFormat.PDF_417, Barcode.FORMAT_PDF417);
        FORMATS.put(BarcodeFormat.AZTEC, Barcode.FORMAT_AZTEC);
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        final EnumSet<BarcodeFormat> wanted = EnumSet.noneOf(BarcodeFormat.class);
        for (Map.Entry<BarcodeFormat, Integer> e : FORMATS.entrySet()) {
            if (options.formats == Barcode.FORMAT_ALL_FORMATS || (options.formats & e.getValue()) != 0) {
                wanted.add(e.getKey());
            }
        }
        return new BarcodeScanner() {
            @Override
            public Task<List<Barcode>> process(final InputImage image) {
                return Tasks.call(WORKER, new Callable<List<Barcode>>() {
                    @Override
                    public List<Barcode> call() {
                        List<Barcode> barcodes = new ArrayList<>();
                        for (Result r : Zxing.read(image.getBitmapInternal(), wanted)) {
                            barcodes.add(new Barcode(r.getText(), Zxing.box(r), FORMATS.get(r.getBarcodeFormat())));
                        }
                        return barcodes;
                    }
                });
            }

            @Override
            public void close() {
            }
        };
    }
}
