/*
 * Contract the registration presenter drives: show or hide progress, report errors or alerts,
 * supply a context, and move to the SMS step.
 */
package com.galrotix.epicentrk.view.fragment.registrationFragment;

import android.content.Context;

import com.galrotix.epicentrk.view.fragment.IBaseFragment;

public interface IRegistrationFragment extends IBaseFragment {
    void transactionToSMSRegistrationFragment();
    void hideProgressBar();
    void showResponseException(String message);
    void showProgressBar();
    void showAlertDialog(String message);
    Context getContext();
}
