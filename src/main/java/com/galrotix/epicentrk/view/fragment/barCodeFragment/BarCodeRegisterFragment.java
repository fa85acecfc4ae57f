/*
 * Lets the user register a card number for the partner and reports the server's verdict. onCreate
 * reads the colour and card value from the arguments. onCreateView tints the card and button with
 * that colour and wires the button to makeSetCardRequest, which sends a reg_payment request on a
 * new thread and delivers the result on the main thread. responseHandler handles a reply and
 * showResponseException handles a failure; each unsubscribes and hides the progress bar that the
 * request showed. A status of 0 returns to the partners list through MainActivity; other statuses
 * and failures leave the form open.
 */
package com.galrotix.epicentrk.view.fragment.barCodeFragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.IModel;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.data.RequestSetCardPojo;
import com.galrotix.epicentrk.repository.data.RequestSignatureManager;
import com.galrotix.epicentrk.repository.data.ResponseSetCardPojo;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.fragment.partnersListFragment.PartnersListFragment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Timer;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BarCodeRegisterFragment extends DialogFragment {

    private static final String ARG_COLOR = "ARG_COLOR";
    private static final String ARG_CANCEL = "ARG_CANCEL";
    private static final String ARG_BARCODE = "ARG_BARCODE";
    private static final String ARG_CARD_VALUE = "ARG_CARD_VALUE";
    /**
     * Subscription of the most recent request; both handlers and onDestroy unsubscribe it.
     */
    private Subscription mSubscription;
    private ImageView ivCancel, ivBarCode, ivDel;
    private CardView mCardView;
    private Button mBtnSetCard;
    private EditText mCardField;
    private IModel mModel;
    private String mColor, mCardValue;
    private ProgressBar progressBar;
    private TextView tvSetFishka;
    /**
     * Read only in onPause, where a non-null timer triggers the back-stack pop.
     */
    Timer timer;


    /**
     * Stores all four values in the arguments; onCreate reads back only the colour and the card
     * value.
     */
    public static BarCodeRegisterFragment newInstance(String color, String barcodeData, String balance, boolean cancelVisible) {
        BarCodeRegisterFragment fragment = new BarCodeRegisterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BARCODE, barcodeData);
        args.putString(ARG_COLOR, color);
        args.putString(ARG_CARD_VALUE, balance);
        args.putBoolean(ARG_CANCEL, cancelVisible);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The Model is created only when arguments exist, which newInstance always provides,
            // and makeSetCardRequest depends on it.
            mModel = new Model();
            mColor = getArguments().getString(ARG_COLOR);
            mCardValue = getArguments().getString(ARG_CARD_VALUE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bar_code_register, container, false);
        mCardView = view.findViewById(R.id.cv_reg_barcode);
        mBtnSetCard = view.findViewById(R.id.btn_card);
        progressBar = view.findViewById(R.id.pb_add_bc);
        mCardField = view.findViewById(R.id.et_card);
        tvSetFishka = view.findViewById(R.id.set_fishka_text);
        // mColor must be a string that Color.parseColor accepts, such as #RRGGBB, or the two
        // tinting calls below throw IllegalArgumentException.
        Log.i("bcolor", mColor);
        mBtnSetCard.setTextColor(Color.parseColor(mColor));
        mCardView.setCardBackgroundColor(Color.parseColor(mColor));
        // The putText resource is formatted with the phone number stored under Phone_Number in
        // shared preferences.
        tvSetFishka.setText(getString(R.string.putText, SharedPreferencesHelper.getInstance().getStringValue("Phone_Number")));

        mBtnSetCard.setOnClickListener(v -> {
            makeSetCardRequest(mCardField.getText().toString());
        });
        return view;
    }

    /**
     * Shows the progress bar and builds the request from the fixed type reg_payment, the stored
     * phone number and the typed card, with null as its last field. The request is passed to
     * RequestSignatureManager.sign before it is sent. Work runs on a new thread and results come
     * back on the main thread, because the handlers touch views.
     */
    public void makeSetCardRequest(String card) {
        progressBar.setVisibility(View.VISIBLE);
        RequestSetCardPojo cardPojo = new RequestSetCardPojo("reg_payment", SharedPreferencesHelper.getInstance().getStringValue("Phone_Number"), card, null);
        RequestSignatureManager.sign(cardPojo);
        mSubscription = mModel.sendSetCardRequest(cardPojo)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            responseHandler(response);
                        }, this::showResponseException
                );
    }

    private void showResponseException(Throwable throwable) {
        // On failure this stops the subscription if it is still live, hides the progress bar and
        // shows the connection_error toast. The throwable's message is only logged.
        if (!mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        progressBar.setVisibility(View.GONE);
        Log.d("SetCardExcept", String.valueOf(throwable.getMessage()));
        Toast.makeText(getContext(), getContext().getString(R.string.connection_error), Toast.LENGTH_LONG).show();

    }

    public void responseHandler(Response<JsonElement> jsonObjectResponse) {
        if (!mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        progressBar.setVisibility(View.GONE);
        Gson gson = new Gson();
        // A non-success status has no body. Gson's getAsJsonObject throws IllegalStateException
        // when the body is not a JSON object.
        if (jsonObjectResponse.body() != null && jsonObjectResponse.body().getAsJsonObject() != null) {
            // The body object is mapped onto ResponseSetCardPojo. A status other than 0, 1 or 2
            // matches no case, so the user only sees the progress bar disappear.
            ResponseSetCardPojo responsePojo = gson.fromJson(jsonObjectResponse.body().getAsJsonObject(), ResponseSetCardPojo.class);
            // status: 0 - card added, 1 - no such card, 2 - card error
            switch (responsePojo.getStatus()) {
                // Success is the only case that leaves the form. The host activity must be a
                // MainActivity, because it is cast to one to navigate back to a new
                // PartnersListFragment.
                case 0: {
                    Toast.makeText(getContext(), getContext().getString(R.string.success_card), Toast.LENGTH_LONG).show();
                    ((MainActivity) getActivity()).navigatorBackPressed(PartnersListFragment.newInstance());
                    break;
                }
                case 1: {
                    Toast.makeText(getContext(), getContext().getString(R.string.no_such_card), Toast.LENGTH_LONG).show();
                    break;
                }
                case 2: {
                    Toast.makeText(getContext(), getContext().getString(R.string.exception_card), Toast.LENGTH_LONG).show();
                    break;
                }
            }
        } else {
            // A null body gets the same card error message as status 2.
            Toast.makeText(getContext(), getContext().getString(R.string.exception_card), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        // When a timer is set, pausing pops every back-stack entry down to and including the one
        // named "dialog", which BarCodeListFragment adds when it opens a detail, and then cancels
        // the timer. Without a timer, pausing changes nothing here.
        if (timer != null) {
            getFragmentManager().popBackStack("dialog", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            timer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A reply arriving after the form is gone has no screen to report to.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
