/*
 * Callbacks an SMS-code registration screen offers: saving the user's details, moving to the main
 * screen with a balance, and showing or hiding progress.
 */
package com.galrotix.epicentrk.view.fragment.smsRegistrationFragment;

import com.galrotix.epicentrk.view.fragment.IBaseFragment;

public interface ISMSRegistrationFragment extends IBaseFragment {
    void save();

    void transactionToMainActivity(String balance);

    void showProgressBar();
    void hideProgressBar();
}
