package com.galrotix.epicentrk.presenter.replenishCardPresenter;

import android.widget.Button;
import android.widget.EditText;

import com.galrotix.epicentrk.repository.data.BankCard;

public interface IReplenishCardPresenter {

    void unsubscribe();

    /** Drops a payment request still running, so its result never reaches the fragment. */
    void cancelPayment();

    /**
     * Amounts are whole UAH. The card overload also sends the card's holder and receiver details.
     */
    void makePaymentRequest(final int partnerId, final int UAHamount);

    void makePaymentRequest(final int partnerId, final int UAHamount, final BankCard card);

    void validateFields(final EditText amount, final Button btnReplenish);

}
