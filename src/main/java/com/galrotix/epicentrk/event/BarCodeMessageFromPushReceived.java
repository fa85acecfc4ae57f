/*
 * Wraps a BarcodeFromPush so it can be passed along as one object; the wrapped reference is fixed
 * at construction.
 */
package com.galrotix.epicentrk.event;

import com.galrotix.epicentrk.repository.data.BarcodeFromPush;

public class BarCodeMessageFromPushReceived {

    private final BarcodeFromPush mBarCode;

    public BarCodeMessageFromPushReceived(BarcodeFromPush barcodeFromPush) {
        mBarCode = barcodeFromPush;
    }

    public BarcodeFromPush getBarCode() {
        return mBarCode;
    }
}
