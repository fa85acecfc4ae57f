/*
 * Wraps camera image output in RxJava types: one method turns a reader's image-available callback
 * into a stream of the reader, and the other writes an image's bytes to a file once subscribed.
 */
package com.galrotix.epicentrk.rxcamera2;

import android.media.Image;
import android.media.ImageReader;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

@SuppressWarnings("WeakerAccess")
class ImageSaverRxWrapper {

    public static Single<File> save(Image image, File file) {
        return Single.fromCallable(() -> {
            try (FileOutputStream output = new FileOutputStream(file); FileChannel channel = output.getChannel()) {
                channel.write(image.getPlanes()[0].getBuffer());
            } finally {
                // Closing in finally returns the image to its reader even when the write throws.
                image.close();
            }
            return file;
        });
    }

    public static Observable<ImageReader> createOnImageAvailableObservable(final ImageReader imageReader) {
        return Observable.create(emitter -> {
            final ImageReader.OnImageAvailableListener listener = reader -> {
                if (!emitter.isDisposed()) {
                    emitter.onNext(reader);
                }
            };
            imageReader.setOnImageAvailableListener(listener, null);
            // Disposing the subscription clears the listener, so the reader stops calling into a
            // finished emitter.
            emitter.setCancellable(() -> imageReader.setOnImageAvailableListener(null, null));
        });
    }
}
