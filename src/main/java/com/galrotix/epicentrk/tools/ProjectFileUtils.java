/*
 * Builds file locations for image attachments and thumbnails, turns files into content uris
 * through a FileProvider, and resolves a content uri to a filesystem path. When the content
 * provider reports no path, getPathFromURI falls back to handleNullData, which decodes the image
 * and writes it as JPEG into the fixed cache file from createImageFile. Each such fallback
 * therefore overwrites the previous copy. fixOrientation reads the EXIF orientation of a file on
 * disk and, for the three pure rotations, hands the bitmap to rotateImage.
 */
package com.galrotix.epicentrk.tools;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.galrotix.epicentrk.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProjectFileUtils {
    /**
     * The name never changes, so every caller gets the same file in the external cache dir and
     * each write replaces the last. Only the File object is built; nothing is created on disk
     * here.
     */
    public static File createImageFile() throws IOException {
        File storageDir = App.get().getExternalCacheDir();
        return new File(storageDir, "attachment_file.jpg");
    }

    /**
     * The long is appended as decimal text, e.g. 1700 gives attachment_file_1700.jpg, so distinct
     * values give distinct files.
     */
    public static File createImageFile(long date) throws IOException {
        String timeStamp = date + "";
        String imageFileName = "attachment_file_" + timeStamp;
        File storageDir = App.get().getExternalCacheDir();
        return new File(storageDir, imageFileName + ".jpg");
    }

    /**
     * Thumbnails go in the internal files dir rather than the cache, keyed by entry id, e.g. "42"
     * gives 42.jpg. The same id always maps to the same file.
     */
    public static File createThumbFile(String entryId) throws IOException {
        File storageDir = App.get().getFilesDir();
        return new File(storageDir, entryId + ".jpg");
    }

    public static Uri getFileUri(File file) {
        // The authority must match one declared for a FileProvider, and the file must lie under a
        // path that provider exposes, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(App.get(), App.get().getApplicationContext().getPackageName() + ".my.package.name.provider", file);
    }

    /**
     * Returns the DATA path for the uri. If the provider gives none (no such column, no row or a
     * null value), returns the path of a cached copy. Returns null when the query yields no cursor
     * or the copy fails.
     */
    public static String getPathFromURI(AppCompatActivity activity, Uri contentUri) {
        final String[] proj = {MediaStore.Images.Media.DATA};
        String result = null;
        Cursor cursor = activity.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        // getColumnIndex gives -1 when the provider lacks the DATA column, and moveToFirst is
        // false on an empty result; either way result stays null and the fallback copy runs.
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index >= 0 && cursor.moveToFirst()) {
            result = cursor.getString(column_index);
        }
        // The cursor is closed before the fallback, so it is not held open while the image is
        // decoded.
        cursor.close();
        if (result == null) {
            result =  handleNullData(activity, contentUri);
        }
        return result;
    }

    // Copies the image behind the uri into the cache file and returns its path
    private static String handleNullData(Context context, Uri contentUri) {
        Bitmap bitmap = null;
        File imageFile = null;
        FileOutputStream fos = null;

        try {
            imageFile = ProjectFileUtils.createImageFile();
            // The whole image is decoded into memory. A failure to open the uri surfaces as
            // IOException and lands in the catch.
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), contentUri);
            if (bitmap != null) {
                fos = new FileOutputStream(imageFile);
                // The output is JPEG at quality 90 of 100, whatever the source format was.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            } else {
                imageFile = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing was copied, so there is no file to point at either.
            imageFile = null;
        }
        finally {
            // Flush and close run only when the stream was opened, that is when a bitmap was
            // decoded.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (imageFile != null) {
            return imageFile.getAbsolutePath();
        } else {
            return null;
        }
    }

    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Width and height swap for 90 and 270 degrees, e.g. a 400x300 source becomes 300x400. The
        // true flag filters the resampled pixels.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * The EXIF tag comes from filePath, not from the bitmap, so the caller must pass the file the
     * bitmap was decoded from. Opening that file may throw IOException.
     */
    public static Bitmap fixOrientation(String filePath, Bitmap bitmap) throws IOException {
        ExifInterface exif = new ExifInterface(filePath);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                Log.d("ExifORIENTATION", "ORIENTATION_ROTATE_90");
                bitmap = rotateImage(bitmap, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                Log.d("ExifORIENTATION", "ORIENTATION_ROTATE_180");
                bitmap = rotateImage(bitmap, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                Log.d("ExifORIENTATION", "ORIENTATION_ROTATE_270");
                bitmap = rotateImage(bitmap, 270);
                break;
            // This falls through to default. Normal, undefined, mirrored and transposed values all
            // return the bitmap unchanged.
            case ExifInterface.ORIENTATION_NORMAL:
                Log.d("ExifORIENTATION", "ORIENTATION_NORMAL");
            default:
                // do nothing
                break;
        }
        return bitmap;
    }
}
