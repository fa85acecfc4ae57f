/*
 * Loads the user's partner list into a fragment, then keeps the stored map-partner database in
 * step with the server, and separately fetches single adverts. getPartnersList sends a signed
 * request on a new thread. Its handler copies the three name fields from the outer response onto
 * each partner, then picks a list or grid view by the stored layout type. After that it starts
 * updateDataBase, which sends the stored database version. When the server reports a higher
 * version, the new version is saved and the map partners are replaced through GreenDaoHelper.
 * getAdvert passes its result to the fragment's showAdvert.
 */
package com.galrotix.epicentrk.presenter.partnersListPresenter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.IModel;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.data.RequestAdvertPojo;
import com.galrotix.epicentrk.repository.data.RequestPartnersPojo;
import com.galrotix.epicentrk.repository.data.RequestSignatureManager;
import com.galrotix.epicentrk.repository.data.RequestUpdateDBMapsPojo;
import com.galrotix.epicentrk.repository.data.ResponseAdvertPojo;
import com.galrotix.epicentrk.repository.data.ResponsePartnerPojo;
import com.galrotix.epicentrk.repository.data.ResponsePartnersListPojo;
import com.galrotix.epicentrk.repository.data.ResponseUpdateDBMapsPojo;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.view.fragment.partnersListFragment.IPartnersListFragment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PartnersListPresenter implements IPartnersListPresenter {

    private IPartnersListFragment mFragment;
    private IModel mModel;
    private Subscription mListPartnersSubscription;
    private Context mContext;
    private String mPhoneNumber;
    private List<ResponsePartnerPojo> mPartners;
    /**
     * Shared by the map update and the advert request; starting one overwrites the reference to
     * the other.
     */
    private Subscription mSubscription;

    public PartnersListPresenter(Context mContext, IPartnersListFragment mFragment) {
        this.mContext = mContext;
        this.mFragment = mFragment;
        mModel = new Model();
        mPhoneNumber = SharedPreferencesHelper.getInstance().getStringValue("Phone_Number");
    }

    @Override
    public void getPartnersList() {
        // The third argument is passed as null for the partner-list request.
        RequestPartnersPojo requestPartnersPojo = new RequestPartnersPojo("reg_partner", mPhoneNumber, null);
        // Nothing is sent, and the fragment is not called, when signing fails.
        if(RequestSignatureManager.sign(requestPartnersPojo)) {
            mListPartnersSubscription = mModel.sendUserPartnersListRequest(requestPartnersPojo)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::responsePartnersListHandler, this::showPartnersResponseException);
        }

    }
    //Метод обновления базы данных POI ( точек с кординатами партнеров)
    void updateDataBase(){
        String dbversion =  String.valueOf(SharedPreferencesHelper.getInstance().getIntValue("DB_VERSION"));
        // Reads the phone number from preferences again instead of using mPhoneNumber, and sends
        // the stored version as text.
        RequestUpdateDBMapsPojo requestUpdateBD = new RequestUpdateDBMapsPojo("reg_map", SharedPreferencesHelper.getInstance().getStringValue("Phone_Number"), dbversion, null);
        RequestSignatureManager.sign(requestUpdateBD);
        // Results are observed on the main thread like the other requests, though this path only
        // logs and writes storage.
        mSubscription = mModel.sendMapRequest(requestUpdateBD)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::responseHandler, this::showResponseException);
    }
    //Обаботчик ответа от сервера
    private void responsePartnersListHandler(Response<JsonElement> response) {
            if (response.isSuccessful()) {
            JsonObject jsonResponse = response.body().getAsJsonObject();
            Log.d("json:", jsonResponse.toString());
            ResponsePartnersListPojo partnersListPojo = new Gson().fromJson(jsonResponse, ResponsePartnersListPojo.class);
            // Guards the loop: a response without a partner array skips the name copying, and the
            // null list is still passed on below.
            if (partnersListPojo.getPARTNERS() != null) {
                for (ResponsePartnerPojo responsePartnerPojo : partnersListPojo.getPARTNERS()) {
                    // The name fields come once on the outer response and are copied onto every
                    // partner so each item carries them.
                    responsePartnerPojo.setfName(partnersListPojo.getfName());
                    responsePartnerPojo.setsName(partnersListPojo.getsName());
                    responsePartnerPojo.settName(partnersListPojo.gettName());
                }
            }
            mPartners = partnersListPojo.getPARTNERS();
            // Logs only the first partner, and only when the list is non-empty, to avoid an index
            // error.
            if (mPartners != null && !mPartners.isEmpty()) {
                Log.e("PartnersLinst: ", mPartners.get(0).toString());
            }
            // A stored layout type of 1 selects the linear list; any other value selects the grid.
            if(SharedPreferencesHelper.getInstance().getIntValue("LAYOUT_TYPE") == 1)
            mFragment.setRecyclerViewList(partnersListPojo.getPARTNERS());
            else {
                mFragment.setGridRecyclerView(partnersListPojo.getPARTNERS());
            }
            // The map update starts only after a successful partner list, so a failed list request
            // never refreshes the database.
            updateDataBase();
        }
        else {
            Toast.makeText(mContext, mContext.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
        }
    }
    //Обрабтка ошибок чтения соединения
    private void showPartnersResponseException(Throwable throwable){
        if (mListPartnersSubscription != null && !mListPartnersSubscription.isUnsubscribed()) {
            mListPartnersSubscription.unsubscribe();
        }
        Toast.makeText(mContext, mContext.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
        Log.e("ErrorPartnersResponse", throwable.getMessage());
    }
    //Обрабтка ошибок чтения соединения
    private void showResponseException(Throwable throwable) {
        Log.e("ErrorResponseMap", throwable.getMessage());
    }
    //Обработчик ответа от сервера
    private void responseHandler(Response<JsonElement> response){
        if (response.isSuccessful()) {
            JsonObject jsonResponse = response.body().getAsJsonObject();
            Log.d("BD_UPDATE", jsonResponse.toString());
            if(jsonResponse.get("DB_VERSION").toString() != null) {
                Log.d("JSONObject", jsonResponse.toString());
                // The update runs only when the server version is strictly higher, e.g. stored 3
                // and server 4 updates, while server 3 leaves everything unchanged.
                if (Integer.parseInt(jsonResponse.get("DB_VERSION").toString()) > SharedPreferencesHelper.getInstance().getIntValue("DB_VERSION")){
                    ResponseUpdateDBMapsPojo dbMapsPojo = new Gson().fromJson(jsonResponse, ResponseUpdateDBMapsPojo.class);
                    // The version is saved from the parsed pojo before the partners are written.
                    SharedPreferencesHelper.getInstance().putIntValue("DB_VERSION", dbMapsPojo.getDbVersion());
                    GreenDaoHelper.updateMapPartners(dbMapsPojo.getPartners());
                    // Reads back the partners stored for the response's id, purely for the debug
                    // log.
                    Log.d("BD", GreenDaoHelper.getListMapPartners(dbMapsPojo.getId()).toString());
                }
            }
        }
        else {
            try {
                // Reading the error body can throw IOException; in that case the toast below is
                // skipped and only the stack trace is printed.
                Log.e("res", response.errorBody().string());
                Toast.makeText(mContext, mContext.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getAdvert(int advertID) {
        // Uses the same command string as the partner list, with the advert ID added as the last
        // argument.
        RequestAdvertPojo requestAdvertPojo = new RequestAdvertPojo("reg_partner", mPhoneNumber, null, advertID);
        if(RequestSignatureManager.sign(requestAdvertPojo)){
            // Stored in mSubscription, the same field the map update uses, so a later call
            // replaces this reference.
            mSubscription = mModel.sendAdvertRequest(requestAdvertPojo).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::responseAdvertHandler, this::showAdvertException);
        }
    }

    private void responseAdvertHandler(Response<JsonElement> response){
        if (response.isSuccessful()) {
            JsonObject jsonResponse = response.body().getAsJsonObject();
            Log.d("json:", jsonResponse.toString());
            ResponseAdvertPojo advertPojo = new Gson().fromJson(jsonResponse, ResponseAdvertPojo.class);
            // The parsed advert goes straight to the fragment; an error status shows a toast
            // instead.
            mFragment.showAdvert(advertPojo);
        }
        else {
            Toast.makeText(mContext, mContext.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike the other error handlers, this one shows no toast; the failure is only logged.
     */
    private void showAdvertException(Throwable throwable) {
        if (mListPartnersSubscription != null && !mListPartnersSubscription.isUnsubscribed()) {
            mListPartnersSubscription.unsubscribe();
        }
        Log.e("ErrorAdvertException", throwable.getMessage());
    }
}
