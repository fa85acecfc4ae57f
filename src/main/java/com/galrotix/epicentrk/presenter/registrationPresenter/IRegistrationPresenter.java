/*
 * Contract between the registration screen and its presenter. The view hands over its input
 * widgets for live validation and asks for the first registration step by phone. It can also query
 * each field check on its own, and calls unsubscribe to end the presenter's subscriptions.
 */
package com.galrotix.epicentrk.presenter.registrationPresenter;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

public interface IRegistrationPresenter {

    void sendFirstRegistrationRequest(String phoneNumber);

    void validateFields(final EditText mEtName, final CountryCodePicker mEtPhone, final EditText mEtPin,
                        Button mBtnRegistration, final TextInputLayout mTextInputLayout, final EditText etCarrierCode,
                        final TextView mTvRulesAgr);

    boolean nameValidation(final String name);

    boolean emailValidation(String email);

    boolean pinValidation(String pin);

    boolean phoneValidation(String phoneNumber);

    void unsubscribe();
}
