/*
 * Static helpers for the scan tests. barcode and text draw black-on-white bitmaps and save them as
 * PNG files. camera passes their paths to the camera stub through the camera.frames system
 * property. await runs the main looper until a condition holds. The frames should be named before
 * the activity makes its camera controller, since that constructor takes the frame list once.
 */
package com.galrotix.epicentrk.scan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Images the tests hold before the stand-in camera (system property camera.frames), and waiting. */
final class ScanImages {
    private ScanImages() {
    }

    /**
     * ZXing encodes the value into a matrix of about the asked size; the bitmap adds a 40-pixel
     * white margin on every side. A 200 x 200 matrix gives a 280 x 280 image, and the file is
     * named like 4006381333931-EAN_13.png.
     */
    static File barcode(File dir, String value, BarcodeFormat format, int width, int height) throws Exception {
        BitMatrix m = new MultiFormatWriter().encode(value, format, width, height);
        Bitmap b = Bitmap.createBitmap(m.getWidth() + 80, m.getHeight() + 80, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) b.setPixel(x + 40, y + 40, Color.BLACK);
            }
        }
        return save(b, new File(dir, value + "-" + format + ".png"));
    }

    /** Lines of text, black on white, one below the other with a gap. */
    static File text(File dir, String name, String... lines) throws Exception {
        return text(dir, name, Typeface.MONOSPACE, lines);
    }

    static File text(File dir, String name, Typeface face, String... lines) throws Exception {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.BLACK);
        p.setTextSize(48);
        p.setTypeface(face);
        // The height is 120 plus 100 per line, and each baseline sits at 100 + i * 100 from x =
        // 40. Two lines give a 1200 x 320 image with baselines at 100 and 200.
        Bitmap b = Bitmap.createBitmap(1200, 120 + lines.length * 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        Canvas c = new Canvas(b);
        for (int i = 0; i < lines.length; i++) c.drawText(lines[i], 40, 100 + i * 100, p);
        return save(b, new File(dir, name + ".png"));
    }

    static void camera(File... frames) {
        StringBuilder s = new StringBuilder();
        // Joins the paths with commas, with none before the first. No frames give an empty
        // property.
        for (File f : frames) s.append(s.length() > 0 ? "," : "").append(f.getPath());
        // A system property is shared by the whole JVM, so it stays set for later tests until one
        // sets it again.
        System.setProperty("camera.frames", s.toString());
    }

    private static File save(Bitmap b, File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, and Android ignores the quality argument for it.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Runs the main looper until the condition holds or the seconds pass; returns the condition. */
    static boolean await(int seconds, Callable<Boolean> condition) throws Exception {
        // The 1000L keeps the millisecond product in long arithmetic.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper, such as callbacks from the camera threads,
            // which would otherwise wait in the queue.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            // The pause gives background threads time to post their work.
            Thread.sleep(50);
        }
        // One last check after the deadline counts a condition that became true during the final
        // pause.
        return condition.call();
    }

    /**
     * Waits until the activity has been told to finish, polling through await.
     */
    static boolean awaitFinish(int seconds, final Activity activity) throws Exception {
        return await(seconds, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }
}
