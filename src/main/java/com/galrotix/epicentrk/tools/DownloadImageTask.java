/*
 * Loads an image from a URL into an ImageView on a background thread and keeps a copy in the app's
 * private files. doInBackground names the image after the URL's last path segment. It decodes a
 * saved file of that name if one exists, and otherwise downloads, decodes and saves the image.
 * onPostExecute sets the result on the view if the view is still alive. Both decode paths first
 * read the bounds, choose a power-of-two sample size against a limit taken from the screen height,
 * then decode again in RGB_565. The weakly held view also supplies the Context used for all file
 * access.
 */
package com.galrotix.epicentrk.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Weak, so the task does not keep the view alive; each use calls get() again and needs the
     * view to still exist.
     */
    private final WeakReference<ImageView> bmImage;
    /**
     * Set in doInBackground, then used as the cache file name and in log messages.
     */
    private String imageName;

    public DownloadImageTask(ImageView bmImage) {
        this.bmImage = new WeakReference<>(bmImage);
        Log.i("IMGLoad", "Image " + imageName + " start load");
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is used. For example, ".../img/photo.jpg" gives the name photo.jpg,
        // while a URL ending in "/" gives an empty name and a null result.
        String urldisplay = urls[0];
        imageName = urldisplay.substring(urldisplay.lastIndexOf('/') + 1);
        Bitmap bitmap = null;
        if (imageName == null || imageName.isEmpty()) {
            return bitmap;
        }
        Log.i("IMGLoad", "Image " + imageName + " start load");
        // On a cache miss the image is downloaded, then saved under that name if it decoded. Later
        // calls decode the saved file.
        if (!fileExists(imageName)){
            bitmap = decodeSampledBitmapFromURL(urldisplay);
            // The saved file holds the downsampled bitmap re-encoded as JPEG at quality 100, not
            // the downloaded bytes, so later loads read this reduced copy.
            if (bitmap != null) saveImage(bitmap, imageName);
        } else {
            bitmap = decodeSampledBitmapFromContext(imageName);
        }
        return bitmap;
    }

    private void logMemory() {
        // Reports the heap the runtime currently holds, in KB, truncated to int.
        final int mem = (int) (Runtime.getRuntime().totalMemory() / 1024);
        Log.i("IMGLoad", String.format("Total memory = %s", mem));
    }


    /**
     * Both limits come from the screen height in dp, halved, so width and height share one limit.
     * Example: 1920 px at density 3 gives 320. A 2000x1500 image has halves 1000 and 750; i
     * doubles to 2 (500 and 375, still over) and then to 4 (250 and 187), so 4 is returned. An
     * image within the limit on both sides gets 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options) {
        DisplayMetrics dm = bmImage.get().getContext().getResources().getDisplayMetrics();
        final Float reqWidth = (dm.heightPixels / dm.density) / 2;
        final Float reqHeight = (dm.heightPixels / dm.density) / 2;
        Log.d("IMGLoadI", String.format("bitmap reqHeight = %s, reqWidth = %s", reqHeight, reqWidth));
        int i = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        Log.d("IMGLoadI", String.format("bitmap reqHeight = %s, reqWidth = %s", height, width));
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / i) > reqHeight
                    || (halfWidth / i) > reqWidth) {
                i *= 2;
            }
        }
        return i;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Skips the update when the view has been collected or nothing decoded, leaving the view's
        // current image in place.
        if (bmImage.get() != null && result != null) {
            bmImage.get().setImageBitmap(result);
        }
    }

    /**
     * Opens the URL twice. The first stream is consumed by the bounds-only decode, which fills
     * outWidth and outHeight without allocating pixels; the second decode uses the computed sample
     * size. Any exception, including a null decode reaching the size log, is logged and null is
     * returned.
     */
    private Bitmap decodeSampledBitmapFromURL(String urldisplay) {
        Bitmap bitmap = null;
        try {
            Log.i("IMGLoad", "Image " + imageName + " loaded from URL");
            InputStream in = new URL(urldisplay).openStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // RGB_565 stores two bytes per pixel and has no alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = calculateInSampleSize(options);
            options.inJustDecodeBounds = false;
            in = new URL(urldisplay).openStream();
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();

            Log.d("IMGLoadA", String.format("bitmap size = %sx%s, byteCount = %s", bitmap.getWidth(), bitmap.getHeight(), bitmap.getByteCount() / 1024));

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Same two-pass decode as the URL path, but reading the named private file through the view's
     * Context; returns null if the file cannot be opened or decoded.
     */
    private Bitmap decodeSampledBitmapFromContext(String filename) {
        Bitmap bitmap = null;
        try {
            Log.i("IMGLoad", "Image " + imageName + " loaded from Context");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            InputStream in = bmImage.get().getContext().openFileInput(filename);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = calculateInSampleSize(options);
            options.inJustDecodeBounds = false;
            in = bmImage.get().getContext().openFileInput(filename);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap != null) {
                Log.d("IMGLoadA", String.format("bitmap size = %sx%s, byteCount = %s", bitmap.getWidth(), bitmap.getHeight(), bitmap.getByteCount() / 1024));
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Decodes the file at full resolution, with no bounds pass or sampling, then logs the bitmap's
     * size and the heap total.
     */
    private Bitmap loadFromContextComressed(String filename) {
        Bitmap bitmap = null;
        try {
            InputStream in = bmImage.get().getContext().openFileInput(filename);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            Log.i("IMGLoad", "Image " + imageName + " loaded from context");
            Log.d("IMGLoad", String.format("bitmap size = %sx%s, byteCount = %s", bitmap.getWidth(), bitmap.getHeight(), bitmap.getByteCount() / 1024));
            logMemory();
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Full-resolution decode of a private file; returns null on any exception.
     */
    private Bitmap loadFromContext(String filename) {
        Bitmap bitmap = null;
        try {
            InputStream in = bmImage.get().getContext().openFileInput(filename);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            Log.i("IMGLoad", "Image " + imageName + " loaded from context");
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Returns false for an empty name or when the view or its Context is gone. Otherwise it looks
     * in the app's private files directory, the same place openFileInput and openFileOutput use.
     */
    private boolean fileExists(String fname) {
        if (fname != null && !fname.isEmpty() && bmImage.get() != null && bmImage.get().getContext() != null) {
            File file = bmImage.get().getContext().getFileStreamPath(fname);
            if (file == null || !file.exists()) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }


    /**
     * MODE_PRIVATE replaces any existing file of that name. A failed write is only logged, and the
     * bitmap is still returned to the caller.
     */
    private void saveImage(Bitmap finalBitmap, String image_name) {
        try {
            FileOutputStream fos = bmImage.get().getContext().openFileOutput(image_name, Context.MODE_PRIVATE);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            Log.i("IMGLoad", "Image " + imageName + " saved from url");
        } catch (Exception e) {
            Log.d("saveImage", "Exception 2, Something went wrong!");
            e.printStackTrace();
        }
    }

}
