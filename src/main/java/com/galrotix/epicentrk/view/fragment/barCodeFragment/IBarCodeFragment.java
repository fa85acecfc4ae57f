/*
 * Declares one callback through which an implementer receives a barcode Bitmap.
 */
package com.galrotix.epicentrk.view.fragment.barCodeFragment;

import android.graphics.Bitmap;

public interface IBarCodeFragment {
    void setBarCode(Bitmap barCode);
}
