/*
 * Callbacks the mobile top-up presenter uses to drive its screen: button state, progress and
 * payment results.
 */
package com.galrotix.epicentrk.view.fragment.replenishMobileCardFragment;

import com.galrotix.epicentrk.repository.data.Barcode;

public interface IReplenishMobileCardFragment {

    void setButtonDisabled(boolean disable);

    void showProgressBar();

    void hideProgressBar();

    void updateData(int cashback, Barcode barcode);


}
