/*
 * Declares a two-step lifecycle: creation from a saved-state Bundle, then destruction.
 */
package com.galrotix.epicentrk.rxcamera2;

import android.os.Bundle;

public interface PresenterShortLifecycle {
    void onCreate(Bundle savedInstanceState);

    void onDestroy();
}
