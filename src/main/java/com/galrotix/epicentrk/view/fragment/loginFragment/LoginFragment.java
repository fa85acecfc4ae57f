/*
 * Login screen fragment that reads a PIN code and passes it to a LoginPresenter, which gets this
 * fragment as its view so it can show or hide progress, clear the field and close the activity.
 * The presenter is built in onCreate and the views are bound in onCreateView through init, so the
 * click handlers only run after both exist. The create-account button hands a new
 * RegistrationFragment to the host AuthActivity's navigator. Labels and the hint come from
 * localized strings looked up by key through GreenDaoHelper, not from layout resources.
 */
package com.galrotix.epicentrk.view.fragment.loginFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.presenter.loginPresenter.ILoginPresenter;
import com.galrotix.epicentrk.presenter.loginPresenter.LoginPresenter;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.view.activity.AuthActivity;
import com.galrotix.epicentrk.view.fragment.registrationFragment.RegistrationFragment;
import com.google.android.material.textfield.TextInputLayout;

public class LoginFragment extends Fragment implements ILoginFragment {

    /**
     * Created once in onCreate and kept for the fragment's lifetime.
     */
    private ILoginPresenter mPresenter;
    private AppCompatEditText mEtPinCode;
    private Button mBtnLogin;
    private Button mBtnCreateAccount;
    private ProgressBar mProgressBar;
    private TextInputLayout pinLayout;

    public static LoginFragment newInstance()
    {
        return new LoginFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null check stops a second presenter from being built if onCreate runs again on the
        // same instance.
        if (mPresenter == null)
        {
            mPresenter = new LoginPresenter(getContext(), this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        init(rootView);

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The raw field text is passed as is; any checking of the PIN is left to the
                // presenter.
                mPresenter.login(mEtPinCode.getText().toString());
            }
        });

        mBtnCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the host activity to be an AuthActivity; any other host throws
                // ClassCastException here.
                AuthActivity activity = (AuthActivity)getActivity();
                RegistrationFragment fragment = RegistrationFragment.newInstance();
                // The new fragment's own tag is passed along, so navigation can identify it by
                // class name.
                activity.navigator(fragment, fragment.getCurrentTag());
            }
        });
        return rootView;
    }

    @Override
    public void onBackPressed() {
        // Back on the login screen closes the whole host activity instead of popping a fragment.
        getActivity().finish();
    }

    @Override
    public String getCurrentTag() {
        // The fully qualified class name serves as the tag, so every LoginFragment instance has
        // the same tag.
        return getClass().getName();
    }

    @Override
    public void init(View view) {

        mEtPinCode = view.findViewById(R.id.et_pin_code_login);

        mBtnLogin = view.findViewById(R.id.btn_login);

        mBtnCreateAccount = view.findViewById(R.id.btn_create_account_login);

        mProgressBar = view.findViewById(R.id.pb_login);

        pinLayout = view.findViewById(R.id.sms_code_input_layout);

        // Must run after the lookups above, because it writes into pinLayout and both buttons.
        setLanguageStrings(getContext());
    }

    /**
     * The context parameter is not read; each lookup uses the fragment's own getContext() with the
     * keys pin_code, enter and registration.
     */
    public void setLanguageStrings(Context context){
        pinLayout.setHint(GreenDaoHelper.getLngString(getContext(),"pin_code"));
        mBtnLogin.setText(GreenDaoHelper.getLngString(getContext(),"enter"));
        mBtnCreateAccount.setText(GreenDaoHelper.getLngString(getContext(),"registration"));

    }

    @Override
    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        // GONE also removes the bar from layout, so it takes no space while hidden.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void clearText() {
        mEtPinCode.setText("");
    }

    @Override
    public void finishActivity() {
        getActivity().finish();
    }

}
