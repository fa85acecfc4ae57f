/*
 * Loads the last week of message history for one task and hands it to a list view as chat entries.
 * getMessagesDetailsList builds and signs a request from the stored phone number and the task ID
 * and TP value given at construction. It runs the request on a new thread and delivers the result
 * on the main thread. The success handler puts the caller's entry first, then adds one entry per
 * server message. Both handlers release the stored subscription, and each failure ends in a
 * connection-error toast.
 */
package com.galrotix.epicentrk.presenter.messengerDetailsActivityPresenter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.model.ChatEntry;
import com.galrotix.epicentrk.model.MessageDetailFromApi;
import com.galrotix.epicentrk.repository.IModel;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.data.RequestMessengerDetailsPojo;
import com.galrotix.epicentrk.repository.data.RequestSignatureManager;
import com.galrotix.epicentrk.repository.data.ResponseMessagesDetailsPojo;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.view.IListDataAcepter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessengerDetailsActivityPresenter implements IMessengerDetailsActivityPresenter {
    private IListDataAcepter acceptor;
    private IModel mModel;
    private Context mContext;
    /**
     * Kept so the result handlers can release the request once it has delivered; a second call to
     * getMessagesDetailsList replaces the reference.
     */
    private Subscription mMessengerDetailsSubscription;
    private String mPhoneNumber;
    private String mTaskID;
    private String mTP;

    public MessengerDetailsActivityPresenter(Context mContext, IListDataAcepter accepter, String mTaskID, String TP) {
        this.mContext = mContext;
        this.acceptor = accepter;
        // Task ID and TP are fixed for the life of the presenter and sent with every history
        // request.
        this.mTaskID = mTaskID;
        this.mTP = TP;
        mModel = new Model();
        // Read once here, so a phone number stored later is not seen by this presenter.
        mPhoneNumber = SharedPreferencesHelper.getInstance().getStringValue("Phone_Number");
    }

    @Override
    public void getMessagesDetailsList(ChatEntry mChatEntry) {
        // End of the window is the current moment, formatted with ChatEntry's shared pattern so
        // both bounds match.
        String dataByFormat = ChatEntry.SDF.format(new Date());

        Calendar cal = Calendar.getInstance();
        // Moving back one week of year subtracts seven days and crosses month or year boundaries
        // as needed, e.g. day 3 of a month becomes day 27 of a preceding 31-day month.
        cal.add(Calendar.WEEK_OF_YEAR, -1);
        Date dayBack = cal.getTime();
        String dayBackByFormat = ChatEntry.SDF.format(dayBack);

        RequestMessengerDetailsPojo pojo = new RequestMessengerDetailsPojo("request_message_history_detail", mPhoneNumber, mTP, mTaskID, dayBackByFormat, dataByFormat);
        // Signs the pojo in place; the return value is not checked, so the request is sent either
        // way.
        RequestSignatureManager.sign(pojo);
        // Network work runs on a fresh thread, and results return on the main thread, which the
        // Toast calls and acceptor.setData need.
        mMessengerDetailsSubscription = mModel.sendMessagesDetailRequest(pojo)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> responseMessagesDetailsList(response, mChatEntry), this::showMessagesDetailsListException);
    }

    /**
     * Runs on the main thread; mChatEntry is the entry passed to getMessagesDetailsList and
     * travels through the lambda unchanged.
     */
    private void responseMessagesDetailsList(Response<JsonElement> response, ChatEntry mChatEntry) {
        // The observable has already delivered, so the subscription is released if it is still
        // active.
        if (mMessengerDetailsSubscription != null && !mMessengerDetailsSubscription.isUnsubscribed()) {
            mMessengerDetailsSubscription.unsubscribe();
        }
        if (response.isSuccessful()) {
            JsonObject jsonResponse = response.body().getAsJsonObject();
            ResponseMessagesDetailsPojo messages = new Gson().fromJson(jsonResponse, ResponseMessagesDetailsPojo.class);
            List<ChatEntry> list = new ArrayList<>();
            // The caller's entry goes first, so the list holds at least one item even when the
            // server returns no messages.
            list.add(mChatEntry);
            for(MessageDetailFromApi messageFromApi: messages.getMessages()){
                Log.i("MessageDetailFromApi", messageFromApi.toString());
                // Each server message becomes a fresh ChatEntry; only the fields copied below are
                // set from the server data.
                ChatEntry entry = new ChatEntry();
                entry.setEntryId(messageFromApi.getCodecID());
                entry.setDate(messageFromApi.getStatusDate());
                entry.setToUserId(messageFromApi.getToUserID());
                entry.setAvatar(messageFromApi.getAvatar());
                entry.setAnswer(messageFromApi.getAnswer());
                entry.setAnswer2(messageFromApi.getAnswer2());
                entry.setStatus(messageFromApi.getStatus());
                entry.setPaid(messageFromApi.getPaid());
                entry.setComment(messageFromApi.getComment());
                list.add(entry);
            }
            // The whole list goes to the view in one call; an unsuccessful status skips this, and
            // the view only sees a toast.
            acceptor.setData(list);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles errors thrown in the stream, such as network failures; the view gets no data, and
     * the log holds the message plus the full stack trace.
     */
    private void showMessagesDetailsListException(Throwable throwable) {
        if (mMessengerDetailsSubscription != null && !mMessengerDetailsSubscription.isUnsubscribed()) {
            mMessengerDetailsSubscription.unsubscribe();
        }
        Toast.makeText(mContext, mContext.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
        Log.e("MessagesDetailsList", throwable.getMessage() + "\n" + Arrays.deepToString(throwable.getStackTrace()));
    }
}
