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
