// Stand-in helper: the text recognition of ML Kit and Mobile Vision, done by Debian's Tesseract
// (`tesseract IMAGE - -l ukr+eng tsv`). Gives the blocks, lines and words of an image with their boxes.
package stubs.vision;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Tesseract {

    public static final class Word {
        public final String text;
        public final Rect box;

        Word(String text, Rect box) {
            this.text = text;
            this.box = box;
        }
    }

    public static final class Line {
        public final List<Word> words = new ArrayList<>();
        public final Rect box = new Rect();

        public String text() {
            StringBuilder b = new StringBuilder();
            for (Word w : words) b.append(b.length() > 0 ? " " : "").append(w.text);
            return b.toString();
        }
    }

    public static final class Block {
        public final List<Line> lines = new ArrayList<>();
        public final Rect box = new Rect();
    }

    /** Daemon threads for the detectors' workers, so a run can end while they idle. */
    public static final java.util.concurrent.ThreadFactory DAEMON = new java.util.concurrent.ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "vision-worker");
            t.setDaemon(true);
            return t;
        }
    };

    private Tesseract() {
    }

    public static boolean available() {
        for (String dir : System.getenv().getOrDefault("PATH", "/usr/bin").split(File.pathSeparator)) {
            if (new File(dir, "tesseract").canExecute()) return true;
        }
        return false;
    }

    /** Recognizes the text of a bitmap: blocks in reading order, each with its lines and words. */
    public static List<Block> recognize(Bitmap bitmap) throws IOException {
        File png = File.createTempFile("ocr", ".png");
        try {
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Unlike ML Kit, which recognizes on the device itself, this needs a tesseract
            // executable found on the PATH and always reads with the Ukrainian and English models.
            Process p = new ProcessBuilder("tesseract", png.getPath(), "-", "-l", "ukr+eng", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            Map<String, Block> blocks = new LinkedHashMap<>();
            Map<String, Line> lines = new LinkedHashMap<>();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                String row;
                while ((row = r.readLine()) != null) {
                    // level page block par line word left top width height conf text
                    String[] c = row.split("\t", -1);
                    if (c.length < 12 || !"5".equals(c[0]) || c[11].trim().isEmpty()) continue;
                    int left = Integer.parseInt(c[6]), top = Integer.parseInt(c[7]);
                    Rect box = new Rect(left, top, left + Integer.parseInt(c[8]), top + Integer.parseInt(c[9]));
                    String blockKey = c[2];
                    String lineKey = c[2] + "." + c[3] + "." + c[4];
                    Block block = blocks.get(blockKey);
                    if (block == null) {
                        block = new Block();
                        block.box.set(box);
                        blocks.put(blockKey, block);
                    }
                    Line line = lines.get(lineKey);
                    if (line == null) {
                        line = new Line();
                        line.box.set(box);
                        lines.put(lineKey, line);
                        block.lines.add(line);
                    }
                    line.words.add(new Word(c[11].trim(), box));
                    line.box.union(box);
                    block.box.union(box);
                }
            }
            try {
                if (p.waitFor() != 0) throw new IOException("tesseract failed: " + p.exitValue());
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return new ArrayList<>(blocks.values());
        } finally {
            png.delete();
        }
    }

    /** The four corners of a box, clockwise from the top left. */
    public static android.graphics.Point[] corners(Rect r) {
        return new android.graphics.Point[]{new android.graphics.Point(r.left, r.top), new android.graphics.Point(r.right, r.top),
                new android.graphics.Point(r.right, r.bottom), new android.graphics.Point(r.left, r.bottom)};
    }
}
