/*
 * Contract for fragments: set up from a root View, report a tag, and handle back presses.
 */
package com.galrotix.epicentrk.view;

import android.view.View;

/**
 * Общий интерфейс работы фрагментов
 */
public interface IMessengerFragment {

    void init(View aView);

    String getCurrentTag();

    void onBackPressed();
}
