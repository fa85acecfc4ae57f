/*
 * Uploads a file as an OkHttp request body while reporting progress. If the file decodes as a
 * bitmap, the constructor first rewrites it in place as a quality-100 JPEG. writeTo then streams
 * the file to the sink in 2048-byte chunks. Progress, error and finish callbacks are posted to the
 * main looper, so the listener always runs on the main thread.
 */
package com.galrotix.epicentrk.viewmodel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    private String mPath;

    /**
     * All three callbacks are delivered on the main thread through a Handler.
     */
    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError(String message);

        void onFinish();
    }

    /**
     * The same File that was passed in, possibly rewritten by compressImage.
     */
    private final File mFile;
    private final UploadCallbacks mListener;

    private static final int DEFAULT_BUFFER_SIZE = 2048;

    public ProgressRequestBody(final File file, final UploadCallbacks listener) {
        // Runs on the constructing thread and may overwrite the caller's file before any upload
        // starts.
        this.mFile = compressImage(file);
        this.mListener = listener;
    }

    /**
     * Decodes the file, then writes it back to the same path as JPEG. If decoding fails or the
     * file is missing, bmp stays null and the file is returned untouched.
     */
    private File compressImage(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeStream(new FileInputStream(file),
                    null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        OutputStream os = null;
        try {
            // leave the file untouched when it could not be decoded
            if (bmp == null) {
                Log.d("compressed", "no");
                return file;
            }
            // Opening FileOutputStream truncates the file; this happens only after decoding, once
            // the pixels are already in memory.
            os = new BufferedOutputStream(new FileOutputStream(file));
            // Quality 100 is the highest JPEG quality setting.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
            Log.d("compressed", "yes");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("compressed", "no");
        } finally {
            // os is still null when the stream constructor threw, so there is nothing to close.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return file;
    }

    @Override
    public MediaType contentType() {
        // Declares a generic image type, whatever format the bytes actually have.
        return MediaType.parse("image/*");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once before streaming and used as the divisor for percentages.
        long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        FileInputStream in = new FileInputStream(mFile);
        long uploaded = 0;

        Handler handler = new Handler(Looper.getMainLooper());
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Posted before the chunk is counted, so reports lag one chunk behind. For a
                // 5000-byte file the posts are 0, 2048 and 4096 bytes, giving 0, 40 and 81
                // percent. An empty file never enters the loop, so no progress is posted.
                handler.post(new ProgressUpdater(uploaded, fileLength));
                uploaded += read;
                sink.write(buffer, 0, read);
            }
        } catch (Exception e) {
            // Read and write failures go to the listener and are rethrown, so the request fails.
            handler.post(new ErrorRunnable(e.getMessage()));
            // Rethrown after the error is posted so that OkHttp fails the request.
            throw e;
        } finally {
            in.close();
            // Posted in every case, so a failed upload produces onError followed by onFinish.
            handler.post(new FinishRunnable());
        }
    }

    private class ProgressUpdater implements Runnable {
        private long mUploaded;
        private long mTotal;

        public ProgressUpdater(long uploaded, long total) {
            mUploaded = uploaded;
            mTotal = total;
        }

        @Override
        public void run() {
            // Long arithmetic, multiplying before dividing: 100 × 2048 / 5000 = 40 rather than 0.
            mListener.onProgressUpdate((int) (100 * mUploaded / mTotal));
        }
    }

    private class ErrorRunnable implements Runnable {
        String message;

        public ErrorRunnable(String msg) {
            message = msg;
        }

        @Override
        public void run() {
            mListener.onError(message);
        }
    }

    private class FinishRunnable implements Runnable {
        @Override
        public void run() {
            mListener.onFinish();
        }
    }
}
