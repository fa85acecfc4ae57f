/*
 * Handles PIN login. login opens the key store with the entered PIN and, when registration is
 * confirmed, resets session flags in shared preferences and sends a signed "reg_balance" request
 * through the model. The reply reaches getBalanceHandler or showBalanceHandlerResponseException on
 * the main thread; both unsubscribe and hide the progress bar. A matching "res_balance" reply
 * stores balance, advert id and key, then replaces the auth screen with MainActivity, carrying
 * over push extras.
 */
package com.galrotix.epicentrk.presenter.loginPresenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.galrotix.epicentrk.repository.IModel;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.data.RequestAuthorizationLoginPojo;
import com.galrotix.epicentrk.repository.data.RequestSignatureManager;
import com.galrotix.epicentrk.repository.data.ResponseAuthorizationPojo;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.tools.DeviceSpecs;
import com.galrotix.epicentrk.tools.KeyStoreHelper;
import com.galrotix.epicentrk.view.activity.AuthActivity;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.fragment.loginFragment.ILoginFragment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginPresenter implements ILoginPresenter {

    private ILoginFragment mFragment;
    /**
     * Held so both result callbacks can unsubscribe; assigned only in getBalanceRequest.
     */
    private Subscription mSendBalanceSubscription;
    private Context mContext;
    private IModel mModel;

    public LoginPresenter(Context context, ILoginFragment fragment) {
        mContext = context;
        mFragment = fragment;
        mModel = new Model();
    }

    @Override
    public void login(String pin) {
        // The key store must be initialized with the PIN before isRegistered is asked. A failed
        // check clears the input and shows the localized pin_code message.
        KeyStoreHelper.getInstance().initialize(mContext, pin);
        if (KeyStoreHelper.getInstance().isRegistered()) {
            // Per-session flags are reset before the request, so a new login starts not checked
            // in, with the advert unseen and an empty TP_ID.
            SharedPreferencesHelper.getInstance().putStringValue("IS_CHECK_IN", "no");
            SharedPreferencesHelper.getInstance().putStringValue("IS_AVDERT_WAS_SEEN", "no");
            SharedPreferencesHelper.getInstance().putStringValue("TP_ID", "");
            getBalanceRequest();
        } else {
            mFragment.clearText();
            Toast.makeText(mContext, GreenDaoHelper.getLngString(mContext, "pin_code"), Toast.LENGTH_SHORT).show();
        }
    }

    private void getBalanceRequest() {
        mFragment.showProgressBar();
        // Sent as the version when the package lookup fails.
        String curVer = "000";
        try {
            curVer = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            Log.e("CurVer", curVer);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String phoneNumber = SharedPreferencesHelper.getInstance().getStringValue("Phone_Number");
        Log.e("mphone", phoneNumber);

        // Carries the stored phone number, a null third field, the app version, and device storage
        // and RAM figures; it is signed only once fully built, before logging and sending.
        RequestAuthorizationLoginPojo dataPojo = new RequestAuthorizationLoginPojo("reg_balance", phoneNumber, null, curVer,
                DeviceSpecs.getTotalInternalMemorySize(), DeviceSpecs.getAvailableInternalMemorySize(), DeviceSpecs.getTotalRam(mContext),
                DeviceSpecs.getAvailRam(mContext));
        RequestSignatureManager.sign(dataPojo);
        Log.e("data", dataPojo.toString());
        try {
            // Work runs on a new thread and results come back on the main thread. Both callbacks
            // read mSendBalanceSubscription, so it must be assigned before they run; posting
            // delivery to the main thread keeps that order when this is called from the main
            // thread.
            mSendBalanceSubscription = mModel.sendUserRegistrationLoginRequest(dataPojo)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::getBalanceHandler, this::showBalanceHandlerResponseException);
        } catch (Exception ex) {
            // Only failures while building the chain land here; request errors arrive in
            // showBalanceHandlerResponseException instead.
            Log.e("ExPost", String.valueOf(ex.getMessage()));
        }

    }

    private void getBalanceHandler(Response<JsonElement> response) {
        // Release the subscription as soon as the response arrives, before any UI work.
        if (!mSendBalanceSubscription.isUnsubscribed())
            mSendBalanceSubscription.unsubscribe();
        mFragment.hideProgressBar();
        // Non-2xx replies skip parsing, show connection_error and log the error body.
        if (response.isSuccessful()) {
            JsonObject jsonResponse = response.body().getAsJsonObject();
            Log.d("getBalanceHandler", jsonResponse.toString());
            Gson gson = new Gson();
            ResponseAuthorizationPojo responseAuthorizationPojo = gson.fromJson(jsonResponse, ResponseAuthorizationPojo.class);
            Log.d("SIGN_VERIFY", "OK");
            // Success needs both the "res_balance" type and an id equal to the stored phone
            // number; for example a "res_balance" reply carrying another id goes to the failure
            // branch.
            if (responseAuthorizationPojo.getType().equals("res_balance") &&
                    responseAuthorizationPojo.getId().equals(SharedPreferencesHelper.getInstance().getStringValue("Phone_Number"))) {
                SharedPreferencesHelper.getInstance().putIntValue("TOTAL_BALANCE", responseAuthorizationPojo.getBalance());
                SharedPreferencesHelper.getInstance().putIntValue("ADVERTIZEMENT_ID", responseAuthorizationPojo.getAdvertID());
                SharedPreferencesHelper.getInstance().putStringValue("BCRYPT_KEY", responseAuthorizationPojo.getbCrypt());
                // Show_my_tasks defaults to "no" only when empty, so a value set earlier survives
                // re-login.
                if(SharedPreferencesHelper.getInstance().getStringValue("Show_my_tasks").isEmpty())
                    SharedPreferencesHelper.getInstance().putStringValue("Show_my_tasks", "no");
                Intent mainActivityIntent = new Intent(mContext, MainActivity.class);
                // mContext must be an AuthActivity or this cast throws. Its push extras are copied
                // onto the MainActivity intent so they outlive the finished auth screen.
                Map<String, String> pushExtras = ((AuthActivity) mContext).getPushExtras();
                for (String key : pushExtras.keySet()) {
                    mainActivityIntent.putExtra(key, pushExtras.get(key));
                }
                mFragment.finishActivity();
                mContext.startActivity(mainActivityIntent);
            } else {
                // An id of "ERROR VERIFICATION" gets the localized server_verify_error message;
                // any other mismatch shows a plain login failure.
                if (responseAuthorizationPojo.getId().equals("ERROR VERIFICATION")) {
                    Toast.makeText(mContext, GreenDaoHelper.getLngString(mContext, "server_verify_error"), Toast.LENGTH_SHORT).show();
                    mFragment.hideProgressBar();
                } else {
                    Toast.makeText(mContext, "Login fail", Toast.LENGTH_SHORT).show();
                    mFragment.hideProgressBar();
                }
            }
        } else {
            Toast.makeText(mContext, GreenDaoHelper.getLngString(mContext, "connection_error"), Toast.LENGTH_LONG).show();
            mFragment.hideProgressBar();
            try {
                Log.e(getClass().getName(), response.errorBody().string());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles errors emitted by the request chain with the same cleanup as the response path, then
     * shows a long connection_error toast.
     */
    private void showBalanceHandlerResponseException(Throwable throwable) {
        if (!mSendBalanceSubscription.isUnsubscribed())
            mSendBalanceSubscription.unsubscribe();
        mFragment.hideProgressBar();
        Log.e(getClass().getName(), String.valueOf(throwable.getMessage()));
        Toast.makeText(mContext, GreenDaoHelper.getLngString(mContext, "connection_error"), Toast.LENGTH_LONG).show();
    }

}
