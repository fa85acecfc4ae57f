/*
 * Shows one user's profile screen, keyed by a phone number and an optional image URI. When the
 * view is created, it shows the stored image or a default logo and puts the phone in the name
 * field. It then sends a signed "res_user_profile" request through the model. A successful
 * response replaces the photo, name, phone and email. The phone and image URI survive recreation
 * through the saved-state bundle, while the model is rebuilt. Back navigation goes to the
 * messenger screen.
 */
package com.galrotix.epicentrk.view.fragment.userProfileFragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.IModel;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.data.RequestPartnersPojo;
import com.galrotix.epicentrk.repository.data.RequestSignatureManager;
import com.galrotix.epicentrk.repository.data.ResponseUserProfilePojo;
import com.galrotix.epicentrk.tools.ReadStorageUtility;
import com.galrotix.epicentrk.tools.WriteStorageUtility;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.fragment.messengerFragment.MessengerFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserProfileFragment extends Fragment implements IUserProfileFragement
{

    /**
     * Bound by init from the inflated layout; the setImage and response paths write to them, so
     * init must run before either.
     */
    private ImageView mIvUserLogo;
    private TextView mTvUserName;
    private TextView mTvUserPhone;
    private TextView mTvUserEmail;

    /**
     * Sent as the profile request's key and shown in the name field until the response supplies a
     * username.
     */
    private String userPhone;
    /**
     * An empty string selects the default logo in onCreateView.
     */
    private String imageUri;

    /**
     * Set only by newInstance, or by onCreate when state is being restored.
     */
    private IModel mModel;
    private Subscription mUserProfileSubscription;

    public UserProfileFragment() {
    }

    /**
     * The image and phone are kept in plain fields rather than in arguments, and the model is
     * created here, so use this factory rather than the empty constructor. A fragment the system
     * recreates gets them back in onCreate.
     */
    public static UserProfileFragment newInstance(String image, String phone) {
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setImageUri(image);
        fragment.setUserPhone(phone);
        fragment.userPhone=phone;
        fragment.mModel=new Model();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the two keys written in onSaveInstanceState; the model is never saved, so a
        // new one is built.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getString("imageUri");
            userPhone = savedInstanceState.getString("userPhone");
            mModel = new Model();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads.
        outState.putString("imageUri", imageUri);
        outState.putString("userPhone", userPhone);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView sends the request again.
        if (mUserProfileSubscription != null && !mUserProfileSubscription.isUnsubscribed())
            mUserProfileSubscription.unsubscribe();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        // setImage checks write and read permission again before it loads any URI.
        WriteStorageUtility.checkPermission(getContext());
        // Must come before the image and text calls below, which all write to the views bound
        // here.
        init(view);
        if(!imageUri.equals(""))
        {
            setImage(imageUri);
        }
        else
        {
            setEmptyImage();
        }
        // Placeholder text: the phone stands in for the name until responseUserProfileHandler sets
        // the username.
        mTvUserName.setText(userPhone);
        loadProfile();
        return view;
    }

    private void loadProfile()
    {
        RequestPartnersPojo requestPartnersPojo = new RequestPartnersPojo("res_user_profile",userPhone,null);
        // The signature is applied to the request object itself, so this must happen before the
        // object is handed to the model.
        RequestSignatureManager.sign(requestPartnersPojo);
        // The work runs on a new thread, but results come back on the main thread because the
        // handlers write to views. The subscription is kept so the error handler and
        // onDestroyView can cancel it.
        mUserProfileSubscription = mModel.sendUserProfileRequest(requestPartnersPojo)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::responseUserProfileHandler, this::showUserProfileResponseException);
    }

    @Override
    public void onBackPressed() {
        transactionToFragment();
    }

    @Override
    public String getCurrentTag() {
        // The tag is the fully qualified class name, so every instance of this screen shares it.
        return this.getClass().getName();
    }

    @Override
    public void init(View  view) {
        mIvUserLogo = view.findViewById(R.id.iv_logo_user);
        mTvUserName = view.findViewById(R.id.iv_user_name);
        mTvUserPhone = view.findViewById(R.id.iv_user_phone);
        mTvUserEmail = view.findViewById(R.id.iv_user_email);
    }


    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    private void setEmptyImage()
    {
        Glide.with(getContext())
                .load(R.drawable.logo_registration)
                .into(mIvUserLogo);
    }
    private void  setImage(String uri)
    {
        RequestOptions options = new RequestOptions();
        // An optional crop: Glide applies it only where the loaded resource type supports it.
        options.optionalCenterCrop();
        // A null or empty URI falls back to the default logo. A non-empty URI loads only when both
        // storage permissions are granted; otherwise the view keeps whatever it already shows.
        if(uri != null && !uri.equals(""))
        {
            if(WriteStorageUtility.checkPermission(getContext())
                    && ReadStorageUtility.checkPermission(getContext()))
            {
                Glide.with(getContext()).load(uri).apply(options).into(mIvUserLogo);
            }
        }
        else
        {
            setEmptyImage();
        }
    }

    private void transactionToFragment()
    {
        ((MainActivity) getActivity()).navigatorBackPressedNew(MessengerFragment.newInstance(), MessengerFragment.newInstance());
    }

    public void setImageUri(String imageUri)
    {
        this.imageUri=imageUri;
    }

    private void responseUserProfileHandler(Response<JsonElement> response)
    {
        // A non-successful HTTP response is dropped silently, leaving the placeholder phone and
        // starting image in place.
        if (response.isSuccessful())
        {
            JsonObject jsonObject = response.body().getAsJsonObject();
            Log.d("json:",jsonObject.toString());
            ResponseUserProfilePojo responseUserProfilePojo = new
                    Gson().fromJson(jsonObject,ResponseUserProfilePojo.class);
            Log.d("UserProfile: ",responseUserProfilePojo.toString());
            // The photo goes through setImage, so a null or empty photo value gives the default
            // logo.
            setImage(responseUserProfilePojo.getPhoto());
            mTvUserName.setText(responseUserProfilePojo.getUsername());
            // The user id is shown with a plus prefix, so an id of 123 displays as "+123".
            mTvUserPhone.setText("+"+responseUserProfilePojo.getUserId());
            mTvUserEmail.setText(responseUserProfilePojo.getEmail());
        }
    }

    private void showUserProfileResponseException(Throwable throwable) {
        if (mUserProfileSubscription != null && !mUserProfileSubscription.isUnsubscribed())
            mUserProfileSubscription.unsubscribe();
        // String.valueOf keeps a null message from failing the log call; it logs "null" instead.
        Log.e("ErrorUserProfileRes", String.valueOf(throwable.getMessage()));
    }
}
