/*
 * Presenter for an advert dialog. At construction it keeps the context, dialog fragment and image
 * view, creates its own Model and reads the stored phone number from shared preferences.
 */
package com.galrotix.epicentrk.presenter.advertPresenter;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.galrotix.epicentrk.repository.IModel;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;

import rx.Subscription;

public class AdvertPresenter implements IAdvertPresenter{

    private Context mContext;
    private IModel mModel;
    private Subscription mAdvertSubscription;
    private String mPhoneNumber;
    private DialogFragment mFragment;
    private ImageView mAdvertImage;

    public AdvertPresenter(Context context, DialogFragment fragment, ImageView advertImage) {
        mContext = context;
        mFragment = fragment;
        mAdvertImage = advertImage;
        mModel = new Model();
        // Read once here, so a number saved later is not seen by this instance.
        mPhoneNumber = SharedPreferencesHelper.getInstance().getStringValue("Phone_Number");

    }

    @Override
    public void getAdvert() {

    }

}
