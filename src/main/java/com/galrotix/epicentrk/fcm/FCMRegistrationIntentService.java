package com.galrotix.epicentrk.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.galrotix.epicentrk.repository.IModel;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.data.RequestRegistrationIDPojo;
import com.galrotix.epicentrk.repository.data.RequestSignatureManager;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonElement;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fetches the current FCM token and registers it with the backend under the stored phone number.
 */
public class FCMRegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};
    private IModel mModel = new Model();
    private Subscription mRegistrationIDSubscription;


    public FCMRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getToken is asynchronous, so the send happens later in the callback, after
        // onHandleIntent has returned.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // On failure nothing is sent and nothing here retries.
                if (!task.isSuccessful()) {
                    Log.w(TAG, "getInstanceId failed", task.getException());
                    return;
                }

                String token = task.getResult();
                sendRegistrationToServer(token);
                Log.d(TAG, "Token received");
            }
        });
    }


    private void sendRegistrationToServer(String token) {
        // Unlike onNewToken, this sends even when the stored phone number is empty.
        String phoneNumber = SharedPreferencesHelper.getInstance().getStringValue("Phone_Number");

        RequestRegistrationIDPojo registrationIDPojo = new RequestRegistrationIDPojo(phoneNumber, token, null);
        RequestSignatureManager.sign(registrationIDPojo);
        mRegistrationIDSubscription = mModel.sendRegistrationIDRequest(registrationIDPojo).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::registrationIDHandler, this::registrationIDResponseException);

    }


    /**
     * Both handlers only release the subscription; the result is not checked.
     */
    private void registrationIDHandler(Response<JsonElement> response) {
        if (!mRegistrationIDSubscription.isUnsubscribed()) {
            mRegistrationIDSubscription.unsubscribe();
        }
    }


    private void registrationIDResponseException(Throwable throwable) {
        if (!mRegistrationIDSubscription.isUnsubscribed()) {
            mRegistrationIDSubscription.unsubscribe();
        }
    }
}
