/*
 * Runs the card top-up screen. validateFields enables the replenish button only while the typed
 * amount is a positive whole number within the stored balance. Each makePaymentRequest builds a
 * payment request, passes it to RequestSignatureManager.sign, sends it off the main thread and
 * routes the reply to a handler. The balance is kept in preferences under TOTAL_BALANCE in
 * hundredths of the amount unit: validation divides it by 100, and a successful payment subtracts
 * the amount times 100 locally. While a request runs, the button is disabled and a progress bar is
 * shown, and both handlers restore them; unsubscribe ends only the text watcher, and cancelPayment
 * ends the request.
 */
package com.galrotix.epicentrk.presenter.replenishCardPresenter;

import android.content.Context;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galrotix.epicentrk.repository.IModel;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.data.BankCard;
import com.galrotix.epicentrk.repository.data.RequestPaymentPojo;
import com.galrotix.epicentrk.repository.data.RequestSignatureManager;
import com.galrotix.epicentrk.repository.data.ResponsePaymentPojo;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.view.fragment.replenishCardFragment.IReplenishCardFragment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReplenishCardPresenter implements IReplenishCardPresenter {

    private IModel mModel;
    private Context mContext;
    /**
     * Subscription to the amount field, set by validateFields.
     */
    private Disposable mDisposable;
    private IReplenishCardFragment mFragment;
    /**
     * Current payment request; each makePaymentRequest replaces it, and both handlers unsubscribe
     * it.
     */
    private Subscription mSubscription;

    public ReplenishCardPresenter(Context context, IReplenishCardFragment replenishCardFragment) {
        this.mContext = context;
        this.mFragment = replenishCardFragment;
        mModel = new Model();
    }

    @Override
    public void makePaymentRequest(final int partnerId, final int UAHamount) {
        // Disabled before sending so a second tap cannot start another request until a handler
        // re-enables the button.
        mFragment.setButtonDisabled(true);
        mFragment.showProgressBar();
        // The stored phone number fills two constructor slots. This no-card variant calls
        // sendPaymentRequestInst, while the card variant below calls sendPaymentRequest.
        RequestPaymentPojo paymentPojo = new RequestPaymentPojo("reg_payment", SharedPreferencesHelper
                .getInstance().getStringValue("Phone_Number"), partnerId, UAHamount,
                SharedPreferencesHelper.getInstance().getStringValue("Phone_Number"), null);
        RequestSignatureManager.sign(paymentPojo);
        mSubscription = mModel.sendPaymentRequestInst(paymentPojo).subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(jsonElementResponse -> responseHandler(jsonElementResponse, UAHamount), this::showResponseException);
    }

    @Override
    public void makePaymentRequest(final int partnerId, final int UAHamount, final BankCard card) {
        mFragment.setButtonDisabled(true);
        mFragment.showProgressBar();
        // Card, sender and receiver details travel as a string map in the extra constructor
        // argument; a getter that returns null puts a null value in the HashMap.
        Map<String, String> map = new HashMap<>();
        map.put("card_number", card.getCardNumber());
        map.put("sender_passport_number", card.getHolderPassport());
        map.put("sender_first_name", card.getSenderFirstName());
        map.put("sender_last_name", card.getSenderLastName());
        map.put("receiver_first_name", card.getReceiverFirstName());
        map.put("receiver_last_name", card.getReceiverLastName());
        RequestPaymentPojo paymentPojo = new RequestPaymentPojo("reg_payment", SharedPreferencesHelper
                .getInstance().getStringValue("Phone_Number"), partnerId, UAHamount,
                SharedPreferencesHelper.getInstance().getStringValue("Phone_Number"), null, map);
        RequestSignatureManager.sign(paymentPojo);
        mSubscription = mModel.sendPaymentRequest(paymentPojo).subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(jsonElementResponse -> responseHandler(jsonElementResponse, UAHamount), this::showResponseException);
    }

    @Override
    public void validateFields(final EditText amount, final Button btnReplenish) {
        // textChanges emits the current text at once, so the button is set before typing, and
        // validation then runs on each edit.
        mDisposable = RxTextView.textChanges(amount).map(charSequence -> validation(charSequence.toString())).subscribe(btnReplenish::setEnabled);
    }

    @Override
    public void unsubscribe() {
        // Only the text watcher is ended here; a running payment is left to cancelPayment.
        if (mDisposable != null) {
            if (!mDisposable.isDisposed()){
                mDisposable.dispose();
            }
        }
    }

    @Override
    public void cancelPayment() {
        // After this neither handler runs, so the button stays disabled and the progress bar stays
        // shown unless the caller resets them.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    private boolean validation(final String amount) {
        // At most nine digits, so parseInt cannot overflow, since 999999999 fits in an int. With
        // TOTAL_BALANCE 12345 the limit is 123 by integer division, so 123 passes and 124 fails.
        if (amount.matches("\\d{1,9}")) {
            final int value = Integer.parseInt(amount);
            if (value > 0 && value <= (SharedPreferencesHelper.getInstance().getIntValue("TOTAL_BALANCE") / 100)) {
                // When getDiscrete returns 3, a card must also be chosen before the amount counts
                // as valid.
                if("3".equals(mFragment.getDiscrete())){
                    return mFragment.getCardEnabled() != null;
                }else return true;
            }
        }
        // Warns only when a whole number exceeds the balance; ten digits or more always do. Empty,
        // zero or non-numeric input fails silently. The toast repeats on each change while the
        // amount stays too high.
        if (!amount.isEmpty() && !amount.equals("0") && amount.matches("\\d+") &&
                   (amount.length() > 9 || Integer.parseInt(amount) > SharedPreferencesHelper.getInstance().getIntValue("TOTAL_BALANCE") / 100)) {
            Toast.makeText(mContext, GreenDaoHelper.getLngString(mContext, "not_enough_money"), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    private void showResponseException(Throwable throwable) {
        mFragment.setButtonDisabled(false);
        // Both handlers end the finished request here, so a later cancelPayment has nothing left
        // to stop.
        if (!mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        mFragment.hideProgressBar();
        // String.valueOf turns a missing message into the text null rather than throwing.
        Log.d("PaymentResponseExcept", String.valueOf(throwable.getMessage()));
        Toast.makeText(mContext, GreenDaoHelper.getLngString(mContext, "connection_error"), Toast.LENGTH_LONG).show();
    }

    private void responseHandler(Response<JsonElement> response, final int UAHamount) {
        mFragment.setButtonDisabled(false);
        if (!mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        mFragment.hideProgressBar();
        if (response.isSuccessful()) {
            final JsonObject object = response.body().getAsJsonObject();
            Log.d("res", object.toString());
            final Gson gson = new Gson();
            final ResponsePaymentPojo responsePaymentPojo = gson.fromJson(object, ResponsePaymentPojo.class);
            // The local balance drops by the amount in hundredths: 50000 minus 200 times 100
            // leaves 30000. The server reply is not used for this figure.
            final int totalBalance = SharedPreferencesHelper.getInstance().getIntValue("TOTAL_BALANCE");
            SharedPreferencesHelper.getInstance().putIntValue("TOTAL_BALANCE", totalBalance - (UAHamount * 100));
            mFragment.updateData(responsePaymentPojo.getAMOUNT(), responsePaymentPojo.getBarCode());
        } else {
            try {
                Log.d("responseErrorBody", response.errorBody().string());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Every unsuccessful status shows the not-enough-money toast, whatever the cause; the
            // error body is only logged.
            Toast.makeText(mContext, GreenDaoHelper.getLngString(mContext, "not_enough_money"), Toast.LENGTH_LONG).show();
        }
    }
}
