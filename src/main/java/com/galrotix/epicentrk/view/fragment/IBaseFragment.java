/*
 * Declares view setup, a String tag, and back-press handling for fragments.
 */
package com.galrotix.epicentrk.view.fragment;

import android.view.View;

public interface IBaseFragment {
    void init(View view);

    String getCurrentTag();

    void onBackPressed();
}
