// Stand-in helper: barcode reading of ML Kit and Mobile Vision, done by ZXing (com.google.zxing:core).
package stubs.vision;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class Zxing {
    private Zxing() {
    }

    /** Reads every barcode of the given formats (null or empty: all) in a bitmap. */
    public static List<Result> read(Bitmap bitmap, Collection<BarcodeFormat> formats) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (formats != null && !formats.isEmpty()) hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        List<Result> results = new ArrayList<>();
        try {
            for (Result r : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(image, hints)) {
                results.add(r);
            }
        } catch (NotFoundException ignored) {
        }
        return results;
    }

    /** The box around a result's points. */
    public static Rect box(Result result) {
        // The box spans only ZXing's result points, so a one-dimensional code, whose points lie on
        // one row, gets a box about a pixel high, where ML Kit boxes the whole barcode.
        Rect r = null;
        for (ResultPoint p : result.getResultPoints()) {
            if (p == null) continue;
            int x = (int) p.getX(), y = (int) p.getY();
            if (r == null) r = new Rect(x, y, x + 1, y + 1);
            else r.union(x, y);
        }
        return r == null ? new Rect() : r;
    }
}
