/*
 * Finishes SMS registration through a chain of requests. sendUserRegistrationRequest prepares keys
 * from the PIN and sends reg_req_2. If the reply is an object with STATUS OK, getBalanceRequest
 * sends a signed reg_balance request with the same phone number, kept in mPhoneNumber. On success
 * that step stores the advert id and key, asks the fragment to save, starts the profile upload in
 * sendProfileData and moves to the main activity. Upload progress goes out as EventBus events.
 * Every result handler unsubscribes its own subscription field, and the first two steps share
 * balanceResponseException for failures.
 */
package com.galrotix.epicentrk.presenter.smsRegistrationPresenter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.galrotix.epicentrk.event.StartUploadingFileEvent;
import com.galrotix.epicentrk.event.StopUploadingProgressEvent;
import com.galrotix.epicentrk.event.UpdateUploadingProgressEvent;
import com.galrotix.epicentrk.repository.IModel;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.data.RequestAuthorizationLoginPojo;
import com.galrotix.epicentrk.repository.data.RequestSecondRegistrationPojo;
import com.galrotix.epicentrk.repository.data.RequestSignatureManager;
import com.galrotix.epicentrk.repository.data.ResponseAuthorizationPojo;
import com.galrotix.epicentrk.repository.data.ResponseSecondRegistrationPojo;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.tools.DeviceSpecs;
import com.galrotix.epicentrk.tools.KeyStoreHelper;
import com.galrotix.epicentrk.view.fragment.smsRegistrationFragment.ISMSRegistrationFragment;
import com.galrotix.epicentrk.viewmodel.ProgressRequestBody;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SMSRegistrationPresenter implements ISMSRegistrationPresenter {

    /**
     * Media type for each plain text part of the profile upload.
     */
    private static final String MULTIPART_FORM_DATA = "multipart/form-data";

    private Context mContext;
    private ISMSRegistrationFragment mFragment;
    private IModel mModel;
    /**
     * Set by sendUserRegistrationRequest and read by getBalanceRequest, so the balance step
     * depends on the registration call having run first.
     */
    private String mPhoneNumber;

    private Subscription mRegistrationSubscription;
    private Subscription mBalanceSubscription;
    private Subscription mSendUserDataSubscription;

    public SMSRegistrationPresenter(Context context, ISMSRegistrationFragment fragment) {
        this.mContext = context;
        this.mFragment = fragment;
        this.mModel = new Model();
    }

    @Override
    public void sendUserRegistrationRequest(String phoneNumber, String smsCode, String pin, String name, String email) {
        mFragment.showProgressBar();
        // The helper is initialized with the PIN and keys are generated before the pojo is built,
        // because the pojo reads the public key and an encrypted value from that same helper.
        KeyStoreHelper.getInstance().initialize(mContext, pin);
        KeyStoreHelper.getInstance().generateKeys();

        mPhoneNumber = phoneNumber;

        RequestSecondRegistrationPojo pojo =  new RequestSecondRegistrationPojo(
                "reg_req_2",
                phoneNumber,
                name,
                email,
                KeyStoreHelper.getInstance().getStringPublicKey(),
                KeyStoreHelper.getInstance().getEncryptedMd5string("reg_req_2" + phoneNumber, smsCode)
        );

        // Failures go to balanceResponseException, which is shared with the balance step, so it
        // handles both subscription fields.
        mRegistrationSubscription = mModel.sendUserRegistrationRequest(pojo).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> userRegistrationResponseHandler(response), this::balanceResponseException);

    }


    private void userRegistrationResponseHandler(Response<JsonElement> response) {
        mFragment.hideProgressBar();
        if (!mRegistrationSubscription.isUnsubscribed())
            mRegistrationSubscription.unsubscribe();
        if (response.isSuccessful()) {
            JsonElement element = response.body();
            Log.e("userRegistrationResp", element.toString());
            // toString keeps the JSON quotes, so this matches a body that is the bare string
            // Authentification. That reply gets the sms_incorrect message, and any other body is
            // parsed as an object.
            if(element.toString().equals("\"Authentification\""))
                Toast.makeText(mContext, GreenDaoHelper.getLngString(mContext,"sms_incorrect"), Toast.LENGTH_LONG).show();
            else {
                JsonObject jsonObject = element.getAsJsonObject();
                ResponseSecondRegistrationPojo pojo = new Gson().fromJson(jsonObject, ResponseSecondRegistrationPojo.class);
                Log.e("pojo.toString", pojo.toString());
                // Only STATUS OK sets the two preference flags and moves on to the balance step.
                // Any other status shows the server's ERROR text.
                if (pojo.getSTATUS().equals("OK")) {
                    Log.e("userRegistrationResp", pojo.getSIGNATURE());
                    SharedPreferencesHelper.getInstance().putStringValue("Show_completed","yes");
                    SharedPreferencesHelper.getInstance().putStringValue("Show_my_tasks","no");
                    getBalanceRequest();
                } else
                    Toast.makeText(mContext, pojo.getERROR(), Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                String errorBody = response.errorBody().string();
                Log.e("errorBody", errorBody);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Toast.makeText(mContext, GreenDaoHelper.getLngString(mContext,"connection_error"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the profile saved in preferences (phone, name, email and the image path) as a
     * multipart request. The photo part is included only if the file exists.
     */
    public void sendProfileData(){
        String phoneNumber = SharedPreferencesHelper.getInstance().getStringValue("Phone_Number");
        String name = SharedPreferencesHelper.getInstance().getStringValue("User_mame");
        String email = SharedPreferencesHelper.getInstance().getStringValue("User_email");
        String imageUri = SharedPreferencesHelper.getInstance().getStringValue("Image_path");
        // Uri.parse followed by getPath turns the stored URI string into a filesystem path.
        // file.exists then decides both the start event and whether a file part is sent.
        Uri uri = Uri.parse(imageUri);
        File file = new File(uri.getPath());

        // Progress listeners get a start event only when a photo will actually be uploaded.
        if (file.exists()) EventBus.getDefault().post(new StartUploadingFileEvent());

        Map<String, RequestBody> params = new HashMap<>();
        params.put("USER_ID", createPartFromString(phoneNumber));
        params.put("NAME", createPartFromString(name));
        params.put("EMAIL", createPartFromString(email));
        // Upload percentages are forwarded as EventBus events. onError and onFinish both post
        // StopUploadingProgressEvent, so listeners stop showing progress either way.
        ProgressRequestBody requestFile = new ProgressRequestBody(file, new ProgressRequestBody.UploadCallbacks() {
            @Override
            public void onProgressUpdate(int percentage) {
                EventBus.getDefault().post(new UpdateUploadingProgressEvent(percentage));
            }

            @Override
            public void onError(String message) {
                Log.d("PROGRESS", "onError " + message);

                EventBus.getDefault().post(new StopUploadingProgressEvent());

            }

            @Override
            public void onFinish() {

                EventBus.getDefault().post(new StopUploadingProgressEvent());
            }
        });
        // The file goes under the part name "upload" with its own file name; without a chosen
        // photo the part is null, which Retrofit leaves out.
        MultipartBody.Part body = file.exists() ? MultipartBody.Part.createFormData("upload", file.getName(), requestFile) : null;

        // Both handlers only release the subscription, so the server reply and any error are
        // otherwise ignored.
        mSendUserDataSubscription = mModel.sendChangeProfileDataRequest(params, body).subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::sendDataToApiHandler, this::sendDataToApiResponseException);
    }

    private void sendDataToApiResponseException(Throwable throwable) {
        if (!mSendUserDataSubscription.isUnsubscribed())
            mSendUserDataSubscription.unsubscribe();
    }

    private void sendDataToApiHandler(Response<JsonElement> jsonElementResponse) {
        if (!mSendUserDataSubscription.isUnsubscribed())
            mSendUserDataSubscription.unsubscribe();
    }

    /**
     * Wraps a plain string as a text part carrying the multipart form-data media type.
     */
    private RequestBody createPartFromString(String descriptionString) {

        return RequestBody.create(MediaType.parse(MULTIPART_FORM_DATA), descriptionString);
    }

    private void getBalanceRequest() {
        mFragment.showProgressBar();
        // Stays 000 when the package lookup fails.
        String version = "000";
        try {
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),0);
            version = pinfo.versionName;
            Log.e("CurVer", version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // reg_balance carries the phone number from the registration step, the app version, and
        // device storage and RAM figures. The pojo is signed before sending.
        RequestAuthorizationLoginPojo pojo = new RequestAuthorizationLoginPojo(
                "reg_balance",
                mPhoneNumber,
                null,
                version,
                DeviceSpecs.getTotalInternalMemorySize(),
                DeviceSpecs.getAvailableInternalMemorySize(),
                DeviceSpecs.getTotalRam(mContext),
                DeviceSpecs.getAvailRam(mContext));

        RequestSignatureManager.sign(pojo);

        mBalanceSubscription = mModel.sendUserRegistrationLoginRequest(pojo).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::balanceResponseHandler, this::balanceResponseException);
    }

    private void balanceResponseHandler(Response<JsonElement> jsonElementResponse) {
        mFragment.hideProgressBar();
        if (!mBalanceSubscription.isUnsubscribed())
            mBalanceSubscription.unsubscribe();
        if (jsonElementResponse.isSuccessful()) {
            JsonElement element = jsonElementResponse.body();
            JsonObject jsonObject = element.getAsJsonObject();
            ResponseAuthorizationPojo pojo = new Gson().fromJson(jsonObject, ResponseAuthorizationPojo.class);
            // The advert id and bcrypt key are written to preferences before save and the move to
            // the main activity.
            SharedPreferencesHelper.getInstance().putIntValue("ADVERTIZEMENT_ID", pojo.getAdvertID());
            SharedPreferencesHelper.getInstance().putStringValue("BCRYPT_KEY", pojo.getbCrypt());
            mFragment.save();
            //Отправить клиентские данные
            sendProfileData();
            // The upload is only started, not awaited, so navigation happens while it may still be
            // running. Its progress is reported through EventBus.
            mFragment.transactionToMainActivity(String.valueOf(pojo.getBalance()));
        } else {
            Toast.makeText(mContext, GreenDaoHelper.getLngString(mContext,"connection_error"), Toast.LENGTH_LONG).show();
        }
    }

    private void balanceResponseException(Throwable throwable) {
        mFragment.hideProgressBar();
        // mBalanceSubscription needs a null check because a failed registration request reaches
        // this handler before any balance request exists.
        if (!mRegistrationSubscription.isUnsubscribed())
            mRegistrationSubscription.unsubscribe();
        if (mBalanceSubscription != null && !mBalanceSubscription.isUnsubscribed())
            mBalanceSubscription.unsubscribe();
        Toast.makeText(mContext, GreenDaoHelper.getLngString(mContext,"connection_error"), Toast.LENGTH_LONG).show();
        Log.e("Error", throwable.getMessage());
    }

}
