/*
 * Checks the top-up form and sends a signed payment request for the mobile card screen. The view
 * overload of validateFields binds text changes of the amount and phone fields into one
 * button-enable stream held in compositeDisposable, which unsubscribe clears. makePaymentRequest
 * disables the button, signs the request and sends it off the main thread. Its result comes back
 * on the main thread to responseHandler or showResponseException, which re-enable the button and
 * hide the progress bar. On success the stored TOTAL_BALANCE in kopecks is reduced by the paid
 * amount. The phone check reads the picker that only the view overload stores, so that overload
 * must run before any other validation.
 */
package com.galrotix.epicentrk.presenter.replenishMobileCardPresenter;

import android.content.Context;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.IModel;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.data.RequestPaymentPojo;
import com.galrotix.epicentrk.repository.data.RequestSignatureManager;
import com.galrotix.epicentrk.repository.data.ResponsePaymentPojo;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.view.fragment.replenishMobileCardFragment.IReplenishMobileCardFragment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReplenishMobileCardPresenter implements IReplenishMobileCardPresenter {

    private Context mContext;
    private IReplenishMobileCardFragment mFragment;
    private IModel mModel;
    /**
     * The running payment call. cancelPayment and both result handlers unsubscribe it.
     */
    private Subscription mSubscription;
    private Observable<Boolean> mObservableAmount;
    private Observable<Boolean> mObservablePhone;
    private Observable<Boolean> mObservableFName;
    private Observable<Boolean> mObservableSName;
    private Observable<Boolean> mObservableTName;
    private CompositeDisposable compositeDisposable;
    /**
     * Picker saved by the view overload of validateFields. validationPhone reads only this, so the
     * string overload relies on an earlier view-overload call.
     */
    private CountryCodePicker cpp;

    public ReplenishMobileCardPresenter(Context mContext, IReplenishMobileCardFragment fragment){
        this.mContext = mContext;
        this.mFragment = fragment;
        this.mModel = new Model();
        this.compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void makePaymentRequest(int partnerId, int UAHamount,
                                   String phoneNumber, String fName, String sName, String tName) {
        // Only responseHandler and showResponseException turn the button back on. After
        // cancelPayment this presenter never does.
        mFragment.setButtonDisabled(true);
        // A reg_payment request built from the stored Phone_Number, the partner id, the amount in
        // whole UAH and the form's number and three names, with one argument left null.
        RequestPaymentPojo pojo = new RequestPaymentPojo(
                "reg_payment",
                SharedPreferencesHelper.getInstance().getStringValue("Phone_Number"),
                partnerId,
                UAHamount,
                phoneNumber,
                null,
                fName,
                sName,
                tName
        );

        RequestSignatureManager.sign(pojo);
        // The call runs on a new thread and results are delivered on the main thread, where the
        // handlers touch the fragment and show toasts. UAHamount is captured so the success path
        // can deduct it.
        mSubscription = mModel.sendPaymentRequest(pojo).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonElementResponse -> responseHandler(jsonElementResponse, UAHamount), this::showResponseException);

    }

    @Override
    public void validateFields(EditText edtAmount, EditText edtPhone, Button btnReplenish,
                               String id, CountryCodePicker cppPhone, EditText edtFName, EditText edtSName, EditText edtTName) {
        cpp = cppPhone;
        // RxTextView emits the current text on subscribe, so combineLatest gets a value from both
        // fields at once and sets the button state straight away. After that, every edit of either
        // field sets it again.
        mObservableAmount = RxTextView.textChanges(edtAmount)
                .map(s -> validationAmount(s.toString()));

        mObservablePhone = RxTextView.textChanges(edtPhone)
                .map(s -> validationPhone(id, s.toString()));

        // Each call adds another binding to compositeDisposable. Repeated calls without
        // unsubscribe leave several bindings driving the same button.
        compositeDisposable.add(Observable.combineLatest(mObservableAmount, mObservablePhone,
                (isAmountValid, isPhoneValid) -> (isAmountValid && isPhoneValid))
                .subscribe(btnReplenish::setEnabled));

    }

    @Override
    public void validateFields(String amount, String phoneNumber, Button btnReplenish, String id) {
        // A one-off check of the given strings. The phone part still ignores phoneNumber and asks
        // the saved picker.
        if (validationAmount(amount) && validationPhone(id, phoneNumber))
            btnReplenish.setEnabled(true);
        else
            btnReplenish.setEnabled(false);
    }

    @Override
    public void unsubscribe() {
        // clear() keeps the CompositeDisposable usable, so onResume can bind validation again.
        compositeDisposable.clear();
    }

    @Override
    public void cancelPayment() {
        // Null until the first makePaymentRequest. Once unsubscribed, neither handler runs, so the
        // progress bar and button are left as they are.
        if (mSubscription != null)
            mSubscription.unsubscribe();
    }

    // TOTAL_BALANCE is stored in kopecks, the entered amount is in UAH
    private boolean validationAmount(String s){
        boolean isFieldOK = false;
        // The \d{1,9} check rejects empty input, signs, decimals and numbers beyond int range.
        // Example: a balance of 12345 kopecks gives a limit of 123 UAH, since integer division
        // drops the 45; "123" passes and "124" fails.
        if (s.matches("\\d{1,9}")){
            int sumFromEdit = Integer.parseInt(s);
            if (sumFromEdit > 0 && sumFromEdit <= SharedPreferencesHelper.getInstance().getIntValue("TOTAL_BALANCE") / 100)
                isFieldOK = true;
        }
        // The toast appears only for a well-formed non-zero amount above the limit, which ten
        // digits or more always are. Because this runs on every text change, each over-limit edit
        // shows it again.
        if (!s.isEmpty() && !s.equals("0") && s.matches("\\d+") && (s.length() > 9 || Integer.parseInt(s) > (SharedPreferencesHelper.getInstance().getIntValue("TOTAL_BALANCE")/100))){
            Toast.makeText(mContext,mContext.getString(R.string.not_enough_money),Toast.LENGTH_SHORT).show();
        }

        return isFieldOK;
    }

    private boolean validationNameField(String s){
        return (s.length() > 2);
    }

    private boolean validationPhone(String id, String s){
        // Only the picker's full-number check decides; id and s are not used.
        return cpp.isValidFullNumber();
    }

    /**
     * Any failure of the call, such as no network, ends the same way: the button is re-enabled,
     * the progress bar is hidden and a generic connection error toast is shown.
     */
    private void showResponseException(Throwable throwable) {
        mFragment.setButtonDisabled(false);
        if (!mSubscription.isUnsubscribed())
            mSubscription.unsubscribe();
        mFragment.hideProgressBar();
        Log.d("PaymentResponseExcept", String.valueOf(throwable.getMessage()));
        Toast.makeText(mContext, mContext.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
    }

    private void responseHandler(Response<JsonElement> response, int UAHamount) {
        mFragment.setButtonDisabled(false);
        if (!mSubscription.isUnsubscribed())
            mSubscription.unsubscribe();
        mFragment.hideProgressBar();

        if (response.isSuccessful()) {
            // A successful body must be a JSON object; getAsJsonObject throws for any other
            // element.
            JsonObject jsonObject = response.body().getAsJsonObject();
            Log.d("res", jsonObject.toString());
            ResponsePaymentPojo pojo = new Gson().fromJson(jsonObject, ResponsePaymentPojo.class);
            int customerBalance = SharedPreferencesHelper.getInstance().getIntValue("TOTAL_BALANCE");
            // The balance is kept in kopecks, so the UAH amount is scaled by 100. Example: 50000
            // kopecks minus a 120 UAH payment gives 50000 - 12000 = 38000.
            int newCustomerBalance = customerBalance - UAHamount*100;
            SharedPreferencesHelper.getInstance().putIntValue("TOTAL_BALANCE", newCustomerBalance);
            Toast.makeText(mContext, GreenDaoHelper.getLngString(mContext, "card_is_replenished"), Toast.LENGTH_SHORT).show();
            // The fragment is shown the AMOUNT from the server reply, not the entered amount.
            mFragment.updateData(pojo.getAMOUNT(), null);
            Log.d("PaymentOKRequestJSON", jsonObject.toString());
        } else {
            try {
                // An OkHttp error body can be read only once. Here its text is only logged, and
                // the user sees the generic connection error.
                String errorBody = response.errorBody().string();
                Log.d("responseErrorBody", errorBody);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Toast.makeText(mContext, mContext.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
        }
    }
}
