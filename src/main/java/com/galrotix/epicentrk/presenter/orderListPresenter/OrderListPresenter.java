/*
 * Fetches the order items of one task and passes them to CreateOrderActivity. getOrderList signs a
 * request built from the task ID and sends it only if signing succeeds, on a new thread with
 * results observed on the main thread. A successful reply is parsed into ResponseTaskOrdersItems,
 * and its items are kept in mItems and handed to the activity. An error status shows only a toast,
 * while a thrown error also passes null to the activity.
 */
package com.galrotix.epicentrk.presenter.orderListPresenter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.data.OrderItem;
import com.galrotix.epicentrk.repository.IModel;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.data.RequestSignatureManager;
import com.galrotix.epicentrk.repository.data.RequestTaskOrdersItems;
import com.galrotix.epicentrk.repository.data.ResponseTaskOrdersItems;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.view.activity.CreateOrderActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderListPresenter{
    private CreateOrderActivity activity;
    private IModel mModel;
    private Subscription mOrderListSubscription;
    private Context mContext;
    /**
     * Holds the last list received; each successful response overwrites it.
     */
    private List<OrderItem> mItems;
    private String mPhoneNumber;

    public OrderListPresenter(Context mContext, CreateOrderActivity activity){
        this.activity = activity;
        this.mContext = mContext;
        mModel = new Model();
        mPhoneNumber = SharedPreferencesHelper.getInstance().getStringValue("Phone_Number");
    }

    public void getOrderList(int taskID){
        RequestTaskOrdersItems requestTaskOrdersItems = new RequestTaskOrdersItems(taskID);

        // When sign returns false nothing is sent and the activity gets no callback at all.
        if(RequestSignatureManager.sign(requestTaskOrdersItems)) {
            // Network work runs on a new thread, and handlers run on the main thread so they may
            // touch the activity and show toasts.
            mOrderListSubscription = mModel.sendOrderListRequest(requestTaskOrdersItems)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::responseOrderListHandler, this::showOrderListResponseException);
        }
    }
    private void responseOrderListHandler(Response<JsonElement> response){
        if (response.isSuccessful()) {
            JsonObject jsonResponse = response.body().getAsJsonObject();
            Log.d("json:", "json = " + jsonResponse.toString());
            ResponseTaskOrdersItems responseTaskOrdersItems = new Gson().fromJson(jsonResponse, ResponseTaskOrdersItems.class);
            mItems = responseTaskOrdersItems.getTaskOrderItems();
            activity.setData(mItems);
        }
        else {
            Toast.makeText(mContext, mContext.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
        }
    }

    private void showOrderListResponseException(Throwable throwable){
        if (mOrderListSubscription != null && !mOrderListSubscription.isUnsubscribed()) {
            mOrderListSubscription.unsubscribe();
        }
        // null tells the activity that no items could be loaded, so its setData must accept null.
        activity.setData(null);
        Toast.makeText(mContext, mContext.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
        Log.e("ErrorPartnersResponse", throwable.getMessage());
    }
}
