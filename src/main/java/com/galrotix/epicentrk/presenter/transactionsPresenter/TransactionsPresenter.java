/*
 * Connects a transactions fragment to the network model. getTransactionList builds a signed
 * request for a range from a fixed start date up to today and runs it off the main thread. It then
 * hands the parsed payment list back to the fragment, or shows a connection-error toast.
 * sendPhotoAdd rewrites a photo file with corrected orientation, then sendPhotoTask uploads it as
 * multipart form data and asks the fragment to reload once the server answers. The phone number
 * read at construction is used by the transaction request, while the upload reads it again from
 * preferences.
 */
package com.galrotix.epicentrk.presenter.transactionsPresenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.event.StartUploadingFileEvent;
import com.galrotix.epicentrk.repository.IModel;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.data.HistoryDetail;
import com.galrotix.epicentrk.repository.data.RequestSignatureManager;
import com.galrotix.epicentrk.repository.data.RequestTransactionsPojo;
import com.galrotix.epicentrk.repository.data.ResponseTransactionsListPojo;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.tools.ProjectFileUtils;
import com.galrotix.epicentrk.view.fragment.transactionsFragment.ITransactionsFragment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * <p>
 * Class TransactionsPresenter
 */
public class TransactionsPresenter implements ITransactionsPresenter {

    private Context mContext;
    private ITransactionsFragment mFragment;
    private IModel mModel;
    private String mPhoneNumber;
    /**
     * Kept so the error handler can cancel the list request; each getTransactionList call replaces
     * it.
     */
    private Subscription mTransactionListSubscription;
    /**
     * Replaced as a whole by each successful list response.
     */
    private List<HistoryDetail> mTransactions;
    /**
     * Subscription of the latest photo upload; both upload callbacks unsubscribe it when a result
     * or error arrives.
     */
    private Subscription mSendMessageSubscription;

    public TransactionsPresenter(final Context context, final ITransactionsFragment fragment) {
        mContext = context;
        mFragment = fragment;
        mModel = new Model();
        // Read once here, so a number saved to preferences later is not seen by
        // getTransactionList.
        mPhoneNumber = SharedPreferencesHelper.getInstance().getStringValue("Phone_Number");
    }


    @Override
    public void getTransactionList() {
        Date today = new Date();
        // Stays at the current time if the literal below fails to parse, which would shrink the
        // range to a single day.
        Date date_start = new Date();
        // One day/month/year pattern parses the start literal and formats both ends of the range,
        // so the server gets both dates in the same form.
        SimpleDateFormat sdf_day = new SimpleDateFormat("dd/MM/yyyy");
        try {
            date_start = sdf_day.parse("01/03/2020");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        RequestTransactionsPojo items = new RequestTransactionsPojo("reg_partner", mPhoneNumber, null, sdf_day.format(date_start), sdf_day.format(today));
        // Called after every field of the request is filled and before the request is handed to
        // the model.
        RequestSignatureManager.sign(items);
        // Network work runs on a new thread and results come back on the main thread, where the
        // fragment and Toast may be touched.
        mTransactionListSubscription = mModel.sendTransactionListRequest(items)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::responseTransactionList, this::showTransactionListException);
    }

    @Override
    public void sendPhotoAdd(String photoPath, String codec){
        // Decodes the full-size image; fixOrientation gets it with the path, and the bitmap it
        // returns overwrites the same file as a JPEG at quality 100.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(photoPath).getPath());
        try {
            Bitmap scaled = ProjectFileUtils.fixOrientation(photoPath, bitmap);
            // try-with-resources closes the stream even if compress fails; an IOException is only
            // logged, and the upload below still sends whatever is on disk.
            try (FileOutputStream out = new FileOutputStream(photoPath)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        sendPhotoTask(codec, new File(photoPath));

    }

    /**
     * Wraps a plain string as a multipart text part so it can sit in the params map next to the
     * file part.
     */
    private RequestBody createPartFromString(String txt) {
        return RequestBody.create(
                MediaType.parse("multipart/form-data"), txt);
    }

    /**
     * Posts StartUploadingFileEvent first, so subscribers are notified even when file is null and
     * no request follows. The form carries user_id from preferences, id set to the codec argument,
     * action EDIT, and one file part.
     */
    public void sendPhotoTask(String imageCodec, File file) {
        EventBus.getDefault().post(new StartUploadingFileEvent());
        Map<String, RequestBody> map = new HashMap<>();
        map.put("user_id", createPartFromString(SharedPreferencesHelper.getInstance().getStringValue("Phone_Number")));
        map.put("id", createPartFromString(imageCodec));
        map.put("action", createPartFromString("EDIT"));

        if (file != null) {
            // One-element array because the model's array overload is the one called here.
            MultipartBody.Part[] parts = new MultipartBody.Part[1];
            // create RequestBody instance from file
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
            // The part is sent under the form field "file" and keeps the local file name.
            parts[0] = MultipartBody.Part.createFormData("file", file.getName(), requestFile);


            mSendMessageSubscription = mModel.sendPhotoTask(map, parts)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::sendPhotoTaskHandler, this::sendPhotoTaskResponseException);
        }


    }


    /**
     * An upload error only ends the subscription; the fragment is neither told nor reloaded.
     */
    private void sendPhotoTaskResponseException(final Throwable throwable) {
        if (!mSendMessageSubscription.isUnsubscribed()) {
            mSendMessageSubscription.unsubscribe();
        }
    }

    /**
     * Any response, whether 2xx or not, ends the subscription and reloads the fragment.
     */
    private void sendPhotoTaskHandler(final retrofit2.Response<JsonElement> response) {
        if (!mSendMessageSubscription.isUnsubscribed()) {
            mSendMessageSubscription.unsubscribe();
        }
        mFragment.reload();
    }

    /**
     * A 2xx response is parsed as a JSON object, and its user payments list replaces mTransactions
     * and goes to the fragment. Any other code shows the connection-error toast and leaves the
     * fragment's list as it was.
     */
    private void responseTransactionList(final retrofit2.Response<JsonElement> response) {
        if (response.isSuccessful()) {
            JsonObject jsonObject = response.body().getAsJsonObject();
            Log.e("TransactionList:", jsonObject.toString());
            Gson gson = new Gson();
            mTransactions = gson.fromJson(jsonObject, ResponseTransactionsListPojo.class).getUserPayments();
            mFragment.setTransactionsList(mTransactions);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Cancels the list request if it is still active, then shows the same toast as a non-2xx
     * response and logs the message.
     */
    private void showTransactionListException(final Throwable throwable) {
        if (mTransactionListSubscription != null && !mTransactionListSubscription.isUnsubscribed()) {
            mTransactionListSubscription.unsubscribe();
        }
        Toast.makeText(mContext, mContext.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
        Log.e("ErrorTransactionList", throwable.getMessage());
    }
}
