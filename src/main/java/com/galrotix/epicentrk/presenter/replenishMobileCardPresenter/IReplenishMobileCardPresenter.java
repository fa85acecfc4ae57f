/*
 * Declares the presenter contract for the mobile card top-up screen: sending a payment, cancelling
 * it, releasing the live validation bindings, and enabling the replenish button from either plain
 * values or bound input views.
 */
package com.galrotix.epicentrk.presenter.replenishMobileCardPresenter;

import android.widget.Button;
import android.widget.EditText;

import com.hbb20.CountryCodePicker;

public interface IReplenishMobileCardPresenter {

    void makePaymentRequest(int partnerId, int UAHamount, String phoneNumber, String fName, String sName, String tName);
    void unsubscribe();
    /** Drops a payment request still running, so its result never reaches the fragment. */
    void cancelPayment();
    void validateFields(String amount, String phoneNumber, Button btnReplenish, String id);
    void validateFields(EditText amount, EditText phoneNumber, Button btnReplenish, String id, CountryCodePicker cppPhone, EditText edtFName, EditText edtSName, EditText edtTName
    );

}
