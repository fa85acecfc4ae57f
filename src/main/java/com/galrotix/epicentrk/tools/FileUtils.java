package com.galrotix.epicentrk.tools;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.galrotix.epicentrk.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * Always returns the same fixed file in the external cache dir, so each new attachment
     * overwrites the last one; nothing is created on disk here.
     */
    public static File createImageFile() throws IOException {
        // Create an image file name
        File path = App.get().getExternalCacheDir();
        return new File(path, "attachment_file.jpg");
    }

    /**
     * Thumbnails go to the internal files dir under the caller's name plus ".jpg", e.g. "42" gives
     * "42.jpg".
     */
    public static File createThumbFile(String fileName) throws IOException {
        // Create an image file name
        File storageDir = App.get().getFilesDir();
        return new File(storageDir, fileName + ".jpg");
    }

    public static Uri getFileUri(File file) {
        // The authority is the package name plus a fixed suffix; getUriForFile throws
        // IllegalArgumentException unless a provider with this authority covers the file's
        // directory.
        return FileProvider.getUriForFile(App.get(), App.get().getApplicationContext ().getPackageName() + ".my.package.name.provider", file);
    }

    /**
     * Returns null when the query gives no cursor, and falls back to copying the image when the
     * DATA column is missing, empty of rows or null.
     */
    public static String getPathFromURI(AppCompatActivity context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        String path = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return path == null
                // no file path in the data column: copy the image into the cache
                ? handleNullData(context, contentUri)
                : path;
    }

    /**
     * Decodes the image and writes it as JPEG at quality 90 to the shared attachment file. Returns
     * null if decoding yields no bitmap or an IOException is thrown (it is logged).
     */
    private static String handleNullData(Context context, Uri contentUri) {
        File file = null;
        FileOutputStream output = null;
        try {
            file = createImageFile();
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                    context.getContentResolver(), contentUri);
            if (bitmap == null) {
                return null;
            }
            output = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        } finally {
            if (output != null) {
                try {
                    output.flush();
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file != null ? file.getAbsolutePath() : null;
    }

}
