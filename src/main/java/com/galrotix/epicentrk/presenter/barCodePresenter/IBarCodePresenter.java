/*
 * Contract for rendering text as a barcode, at default or given size.
 */
package com.galrotix.epicentrk.presenter.barCodePresenter;

public interface IBarCodePresenter {
    void generateBarCode(String qrText, String qrType);
    void generateBarCode(String qrText, String qrType, int width, int height);
}
