// Stand-in for ML Kit's TextRecognition (play-services-mlkit-text-recognition 16.x, not served): a
// recognizer that hands the image to Tesseract on a worker thread.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.vision.Tesseract;

/**
 * Runs Tesseract on one shared daemon thread; unlike ML Kit, the image's rotation is ignored and
 * close() does nothing.
 */
public class TextRecognition {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(Tesseract.DAEMON);

    public static TextRecognizer getClient() {
        return new TextRecognizer() {
            @Override
            public Task<Text> process(final InputImage image) {
                return Tasks.call(WORKER, new Callable<Text>() {
                    @Override
                    public Text call() throws Exception {
                        return new Text(Tesseract.recognize(image.getBitmapInternal()));
                    }
                });
            }

            @Override
            public void close() {
            }
        };
    }
}
