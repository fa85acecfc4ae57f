/*
 * Contract the presenter uses to drive the top-up screen: pushing results, progress and button
 * state, and reading the selected bank card and discrete mode.
 */
package com.galrotix.epicentrk.view.fragment.replenishCardFragment;

import com.galrotix.epicentrk.repository.data.BankCard;
import com.galrotix.epicentrk.repository.data.Barcode;

public interface IReplenishCardFragment {
    void updateData(int addBonus, Barcode barcode);
    void showProgressBar();
    void hideProgressBar();
    void setButtonDisabled(boolean disable);
    BankCard getCardEnabled();
    String getDiscrete();
}
