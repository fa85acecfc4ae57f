/*
 * Screen where the user enters an SMS code to finish registering with the name, phone number,
 * email and PIN gathered earlier. Those four values travel in the fragment arguments from
 * newInstance and are read back in onCreate, which also creates the presenter and asks for the
 * SMS-receive permission. The register button sends them, with the typed code, to the presenter,
 * which is given this fragment so it can call save, the progress methods and
 * transactionToMainActivity. Back returns to the registration form filled with the same values.
 */
package com.galrotix.epicentrk.view.fragment.smsRegistrationFragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.presenter.smsRegistrationPresenter.ISMSRegistrationPresenter;
import com.galrotix.epicentrk.presenter.smsRegistrationPresenter.SMSRegistrationPresenter;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.view.activity.AuthActivity;
import com.galrotix.epicentrk.view.fragment.registrationFragment.RegistrationFragment;
import com.google.android.material.textfield.TextInputLayout;

public class SMSRegistrationFragment extends Fragment implements ISMSRegistrationFragment {
    /**
     * Bundle keys for the values newInstance stores and onCreate reads; both sides must use the
     * same keys.
     */
    private static final String ARG_NAME = "paramName";
    private static final String ARG_PHONE_NUMBER = "paramPhoneNumber";
    private static final String ARG_EMAIL = "paramEmail";
    private static final String ARG_PIN = "paramPin";

    private ProgressBar mProgressBar;
    private Button mBtnRegistration;
    private EditText mEtSMSCode;

    private ISMSRegistrationPresenter mPresenter;

    private String mPhoneNumber;
    private String mEmail;
    private String mPin;
    private String mName;
    private TextInputLayout mTLSmsCode;

    public SMSRegistrationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this instead of the constructor, so the values sit in the arguments, which the fragment
     * framework keeps when it recreates the fragment, unlike plain fields.
     */
    public static SMSRegistrationFragment newInstance(String name, String phoneNumber, String eMail, String pin) {
        SMSRegistrationFragment fragment = new SMSRegistrationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putString(ARG_PHONE_NUMBER, phoneNumber);
        args.putString(ARG_EMAIL, eMail);
        args.putString(ARG_PIN, pin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter receives this fragment as its view, so its callbacks land here.
        if (mPresenter == null)
            mPresenter = new SMSRegistrationPresenter(getContext(), this);

        // Without arguments, as after plain construction, all four fields stay null and are sent
        // to the presenter as null.
        if (getArguments() != null) {
            mName = getArguments().getString(ARG_NAME);
            mPhoneNumber = getArguments().getString(ARG_PHONE_NUMBER);
            mEmail = getArguments().getString(ARG_EMAIL);
            mPin = getArguments().getString(ARG_PIN);
        }
        requestSmsPermission();
    }

    /**
     * Asks only when RECEIVE_SMS is not yet granted; the request goes through the host activity
     * with request code 1, so the answer reaches the activity's permission callback rather than
     * this fragment's.
     */
    private void requestSmsPermission() {
        // check permission is given
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS)) != PackageManager.PERMISSION_GRANTED) {
            // request permission
            String[] permission = {Manifest.permission.RECEIVE_SMS};
            ActivityCompat.requestPermissions(getActivity(), permission, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_smsregistration, container, false);
        // Views must be looked up before the click listener and the progress methods use them.
        init(view);
        mBtnRegistration.setOnClickListener(clickedView -> {
            // The code is upper-cased before sending, so lowercase input is sent the same as
            // uppercase; the other four values are the ones received as arguments.
            mPresenter.sendUserRegistrationRequest(
                    mPhoneNumber,
                    mEtSMSCode.getText().toString().toUpperCase(),
                    mPin,
                    mName,
                    mEmail);
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Rebuilds the registration form from the same four values, so the user's earlier entries are
     * kept when going back.
     */
    @Override
    public void onBackPressed() {
        ((AuthActivity) getActivity()).navigatorBackPressed(
                RegistrationFragment.newInstance(mName, mPhoneNumber, mEmail, mPin, true)
        );
    }

    @Override
    public String getCurrentTag() {
        return getClass().getName();
    }

    @Override
    public void init(View view) {
        mEtSMSCode = view.findViewById(R.id.et_sms_reg_fragment_code);
        mBtnRegistration = view.findViewById(R.id.btn_sms_reg_fragment);
        mProgressBar = view.findViewById(R.id.pb_sms_registration);
        mTLSmsCode = view.findViewById(R.id.sms_code_input_layout);
        // Runs last because it writes to the button and the input layout found just above.
        setLanguageStrings(getContext());
    }

    public void setLanguageStrings(Context context) {
        // Button text and input hint come from localized strings looked up by key.
        mBtnRegistration.setText(GreenDaoHelper.getLngString(getContext(), "registration"));
        mTLSmsCode.setHint(GreenDaoHelper.getLngString(getContext(), "sms_code"));
    }


    @Override
    public void transactionToMainActivity(String balance) {
        ((AuthActivity) getActivity()).navigatorActivity(balance);
    }

    @Override
    public void save() {
        // Stores phone, name and email under fixed keys; the PIN is not written here.
        SharedPreferencesHelper.getInstance().putStringValue("Phone_Number", mPhoneNumber);
        SharedPreferencesHelper.getInstance().putStringValue("User_mame", mName);
        SharedPreferencesHelper.getInstance().putStringValue("User_email", mEmail);
    }

    @Override
    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        // GONE rather than INVISIBLE also frees the space the bar took in the layout.
        mProgressBar.setVisibility(View.GONE);
    }
}
