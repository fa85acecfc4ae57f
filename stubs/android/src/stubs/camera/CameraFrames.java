// Stand-in helper: the device's camera. What it sees are the image files a run names in the system
// property `camera.frames` (paths separated by the path separator or commas), shown in turn.
package stubs.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class CameraFrames {
    private CameraFrames() {
    }

    public static List<File> files() {
        List<File> files = new ArrayList<>();
        String value = System.getProperty("camera.frames", "");
        for (String path : value.split("[,\\" + File.pathSeparator + "]")) {
            if (!path.trim().isEmpty()) files.add(new File(path.trim()));
        }
        return files;
    }

    /** The picture of a file as JPEG bytes, zoomed in on its centre by the ratio (1 = whole picture). */
    public static byte[] jpeg(File file, float zoom) throws IOException {
        byte[] bytes = jpeg(file);
        if (zoom <= 1f) return bytes;
        Bitmap whole = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int w = Math.round(whole.getWidth() / zoom), h = Math.round(whole.getHeight() / zoom);
        Bitmap part = Bitmap.createBitmap(whole, (whole.getWidth() - w) / 2, (whole.getHeight() - h) / 2, w, h);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        part.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** The picture of a file as JPEG bytes. */
    public static byte[] jpeg(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (bytes.length > 1 && (bytes[0] & 0xff) == 0xFF && (bytes[1] & 0xff) == 0xD8) return bytes;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) throw new IOException("not an image: " + file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }
}
