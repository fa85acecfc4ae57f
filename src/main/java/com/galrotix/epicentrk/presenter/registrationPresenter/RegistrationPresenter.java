/*
 * Drives the registration screen. validateFields turns text changes in the name, carrier-code and
 * PIN inputs into three things: underline styling, a combined check that enables the register
 * button and fills the terms text, and toasts shown when a field loses focus.
 * sendFirstRegistrationRequest posts the first registration step off the main thread and sends the
 * reply back to the fragment, which either moves to the SMS step or shows an error. Every Rx
 * subscription started here is held in compositeDisposable or sendFirstRequestSubscription, and
 * unsubscribe releases both.
 */
package com.galrotix.epicentrk.presenter.registrationPresenter;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.IModel;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.data.RequestFirstRegistrationPojo;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.view.activity.AuthActivity;
import com.galrotix.epicentrk.view.fragment.registrationFragment.IRegistrationFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegistrationPresenter implements IRegistrationPresenter {

    private IRegistrationFragment mRegistrationFragment;
    /**
     * Holds every subscription made by validateFields. Once unsubscribe disposes it, anything
     * added later is disposed at once, so this presenter cannot be wired to the view again after
     * unsubscribe.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private IModel mModel = new Model();

    /**
     * Each stream is subscribed twice, once for its own underline and once inside combineLatest,
     * so one text change runs its validator twice.
     */
    private Observable<Boolean> nameObservable;
    private Observable<Boolean> phoneObservable;
    private Observable<Boolean> pinObservable;

    private Disposable nameDisposable;
    private Disposable phoneDisposable;
    private Disposable pinDisposable;

    private Subscription sendFirstRequestSubscription;

    /**
     * Id from the latest sendFirstRegistrationRequest call; each call overwrites it, and the
     * success handler reads it.
     */
    private String mId;

    public static final String TAG = "registration_presenter";


    public RegistrationPresenter(IRegistrationFragment registrationFragment) {
        this.mRegistrationFragment = registrationFragment;
    }

    @Override
    public void sendFirstRegistrationRequest(final String id) {
        // Stored before sending so the success handler can pass the same id to loadLanguage.
        mId = id;
        mRegistrationFragment.showProgressBar();
        RequestFirstRegistrationPojo requestFirstRegistrationPojo = new RequestFirstRegistrationPojo("reg_req_1", id);
        // Network work runs on a new thread, and both handlers run on the main thread because they
        // touch views.
        sendFirstRequestSubscription = mModel.sendFirstRequest(requestFirstRegistrationPojo)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::registrationResponseHandler, this::registrationResponseException);
    }

    /**
     * Every failure, whatever its cause, hides the progress bar and shows the same fixed
     * connection-error message.
     */
    private void registrationResponseException(Throwable throwable) {
        mRegistrationFragment.hideProgressBar();
        mRegistrationFragment.showResponseException("Ошибка соединения");
    }

    private void registrationResponseHandler(Response<String> response) {
        mRegistrationFragment.hideProgressBar();
        if (response.isSuccessful()) {
            // Only the exact body OK advances: the language is loaded for the stored id, then the
            // fragment moves to the SMS step. The cast requires the fragment's context to be an
            // AuthActivity.
            if (response.body().equals("OK")) {
                ((AuthActivity) mRegistrationFragment.getContext()).loadLanguage(mId, false);
                mRegistrationFragment.transactionToSMSRegistrationFragment();
            }
            Log.d(TAG, response.body());
            // Only these two bodies reach the user; any other body besides OK is just logged.
            if (response.body().equals("Cant send SMS") || response.body().equals("DB Exception"))
                mRegistrationFragment.showResponseException(response.body());
        } else {
            // A failed status shows the raw error body. If reading the body throws, only the stack
            // trace is printed and the user sees nothing beyond the hidden progress bar.
            try {
                mRegistrationFragment.showResponseException(response.errorBody().string());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void validateFields(final EditText mEtName, final CountryCodePicker etPhone, final EditText mEtPin, Button mBtnRegistration,
                               final TextInputLayout mTextInputLayout, final EditText etCarrierCode, final TextView mTvRulesAgr) {
        // textChanges emits the current text on subscription, so every subscriber below gets a
        // value at once and the button state is set before any typing.
        nameObservable = RxTextView.textChanges(mEtName).map(charSequence -> nameValidation(charSequence.toString()));
        // The phone stream follows the carrier-code field, not the picker; the picker's own check
        // enters only through isValidFullNumber below.
        phoneObservable = RxTextView.textChanges(etCarrierCode).map(charSequence -> phoneValidation(charSequence.toString()));
        pinObservable = RxTextView.textChanges(mEtPin).map(charSequence -> pinValidation(charSequence.toString()));
        //       Validate text fields. If fields aren't validated change background drawable.

        nameDisposable = nameObservable.subscribe(valid -> {
            if (valid) {
                setDefaultUnderline(mEtName);
            } else if (mEtName.getText().toString().isEmpty()) {
                setDefaultUnderline(mEtName);
            } else {
                setErrorUnderline(mEtName);
            }
        });
        phoneDisposable = phoneObservable.subscribe(valid -> {
            if (valid) {
                setDefaultUnderline(etCarrierCode);
            } else if (etCarrierCode.getText().toString().isEmpty()) {
                setDefaultUnderline(etCarrierCode);
            } else {
                setErrorUnderline(etCarrierCode);
            }
        });
        pinDisposable = pinObservable.subscribe(valid -> {
            if (valid) {
                setDefaultUnderline(mEtPin);
            } else if (mEtPin.getText().toString().isEmpty()) {
                setDefaultUnderline(mEtPin);
            } else {
                setErrorUnderline(mEtPin);
            }
        });
        compositeDisposable.addAll(nameDisposable, pinDisposable, phoneDisposable);

//      Make "Registration" button enable if all fields have been validate correctly
        compositeDisposable.add(Observable.combineLatest(nameObservable, pinObservable, phoneObservable, (nameValid,
                                                                                                          pinValid, phoneValid) -> nameValid && pinValid && phoneValid && etPhone.isValidFullNumber()).subscribe(allValid -> {
            // isValidFullNumber is read only when one of the three text fields emits, so a change
            // made only in the picker does not re-evaluate the button.
            mBtnRegistration.setEnabled(allValid);
            if (allValid) {
                // Every company_id= and phone= in the localized terms HTML gets its value
                // appended. With company id 5 and full number 380501234567, company_id=&phone=
                // becomes company_id=5&phone=380501234567. The text is rebuilt only while
                // everything is valid; otherwise the old text stays but is disabled.
                Spanned s = Html.fromHtml(GreenDaoHelper.getLngString(mRegistrationFragment.getContext(), "terms_policy")
                        .replace("company_id=", "company_id=" + mRegistrationFragment.getContext().getResources().getInteger(R.integer.company_id))
                        .replace("phone=", "phone=" + etPhone.getFullNumber()));
                mTvRulesAgr.setText(s);
            }
            mTvRulesAgr.setEnabled(allValid);
        }));
        // A toast appears when a field loses focus. Name and PIN stay silent when empty, while the
        // phone warns whenever the picker's number is not a valid full number, even if nothing was
        // typed.
        mEtName.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (!nameValidation(mEtName.getText().toString()) && !mEtName.getText().toString().isEmpty()) {
                    Toast.makeText(mEtName.getContext(), GreenDaoHelper.getLngString(mEtName.getContext(), "name_validation_error"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        etPhone.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (!etPhone.isValidFullNumber()) {
                    Toast.makeText(etPhone.getContext(), GreenDaoHelper.getLngString(etPhone.getContext(), "phone_validation_error"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mEtPin.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (!pinValidation(mEtPin.getText().toString()) && !mEtPin.getText().toString().isEmpty()) {
                    Toast.makeText(mEtPin.getContext(), GreenDaoHelper.getLngString(mEtPin.getContext(), "pin_validation_error"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean nameValidation(final String name) {
        return true;
    }

    @Override
    public boolean emailValidation(String email) {
        String regex = "[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\." +
                "[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9]" +
                "(?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z]{2,}\\b";
        return email.matches(regex);
    }

    @Override
    public boolean pinValidation(String pin) {
        // Exactly four ASCII digits: 0123 passes, while 123 and 12345 fail; matches already
        // requires the whole string to fit.
        String regex = "^[0-9]{4}$";
        return pin.matches(regex);
    }

    @Override
    public boolean phoneValidation(String phone) {
        return true;
    }

    @Override
    public void unsubscribe() {
        // Disposes the field streams. The request subscription is null until a request is sent,
        // and is unsubscribed only if still live.
        compositeDisposable.dispose();
        if (sendFirstRequestSubscription != null && !sendFirstRequestSubscription.isUnsubscribed()) {
            sendFirstRequestSubscription.unsubscribe();
        }
    }

    /**
     * The whole background drawable is swapped to show the state, rather than setting an error
     * message.
     */
    private void setErrorUnderline(final EditText editText) {
        editText.setBackgroundResource(R.drawable.edit_text_error_bg_auth);
    }

    private void setDefaultUnderline(final EditText editText) {
        editText.setBackgroundResource(R.drawable.edit_text_selector_auth);
    }
}
