package com.galrotix.epicentrk.rxcamera2;

/**
 * The camera could not be opened; the reason says why.
 */
public class OpenCameraException extends Exception {

    public enum Reason {
        /** The device has no camera to open. */
        NO_CAMERAS_AVAILABLE
    }
}
