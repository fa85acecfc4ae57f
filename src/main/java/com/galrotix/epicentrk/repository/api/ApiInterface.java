/*
 * Declares the app's HTTP calls for Retrofit, and ApiModule turns them into an implementation
 * bound to either the backend or the config server. Each method returns an RxJava Observable that
 * sends its request only when subscribed. Because the answer is wrapped in Response, a non-2xx
 * status arrives as a normal emission carrying its code and error body, while network failures and
 * unreadable bodies end in onError. Requests go as Gson-serialized POJOs, form fields or multipart
 * parts. Answers are either raw text or a Gson JsonElement tree that callers inspect themselves.
 */
package com.galrotix.epicentrk.repository.api;

import com.galrotix.epicentrk.repository.data.RequestAdvertPojo;
import com.galrotix.epicentrk.repository.data.RequestAuthorizationLoginPojo;
import com.galrotix.epicentrk.repository.data.RequestCheckIn;
import com.galrotix.epicentrk.repository.data.RequestCheckTask;
import com.galrotix.epicentrk.repository.data.RequestCloseCertPojo;
import com.galrotix.epicentrk.repository.data.RequestConfirmPushPojo;
import com.galrotix.epicentrk.repository.data.RequestFirstRegistrationPojo;
import com.galrotix.epicentrk.repository.data.RequestLangPojo;
import com.galrotix.epicentrk.repository.data.RequestMessagesHistoryPojo;
import com.galrotix.epicentrk.repository.data.RequestMessengerDetailsPojo;
import com.galrotix.epicentrk.repository.data.RequestPartnersPojo;
import com.galrotix.epicentrk.repository.data.RequestPaymentPojo;
import com.galrotix.epicentrk.repository.data.RequestRegistrationIDPojo;
import com.galrotix.epicentrk.repository.data.RequestSecondRegistrationPojo;
import com.galrotix.epicentrk.repository.data.RequestSendMessagePojo;
import com.galrotix.epicentrk.repository.data.RequestSetCardPojo;
import com.galrotix.epicentrk.repository.data.RequestTaskOrdersItems;
import com.galrotix.epicentrk.repository.data.RequestTransactionsPojo;
import com.galrotix.epicentrk.repository.data.RequestUpdateDBMapsPojo;
import com.galrotix.epicentrk.tools.Config;
import com.google.gson.JsonElement;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import rx.Observable;

/**
 * The backend's endpoints (paths from Config). JSON bodies go as text/json; the String answers
 * are read as plain text.
 */
public interface ApiInterface {

    /**
     * The answer is typed as String, so the scalars converter, registered first in ApiModule,
     * returns the body text unparsed, whether or not it is JSON.
     */
    @Headers(Config.CONTENT_TYPE)
    @POST(Config.FIRST_REGISTRATION_PATH)
    Observable<Response<String>> sendFirstRequestRegistration(@Body RequestFirstRegistrationPojo body);

    /**
     * A JsonElement answer is parsed by Gson into a generic tree with no response class behind it,
     * so field names and types are checked only where callers read them. A body that is not JSON
     * ends the Observable with onError.
     */
    @Headers(Config.CONTENT_TYPE)
    @POST(Config.USER_REGISTRATION_PATH)
    Observable<Response<JsonElement>> sendUserRegistrationRequest(@Body RequestSecondRegistrationPojo body);

    @Headers(Config.CONTENT_TYPE)
    @POST(Config.USER_REGISTRATION_LOGIN_PATH)
    Observable<Response<JsonElement>> sendUserAuthorizationLoginRequest(@Body RequestAuthorizationLoginPojo body);

    /**
     * This call and the profile call below take the same RequestPartnersPojo and differ only in
     * their path.
     */
    @Headers(Config.CONTENT_TYPE)
    @POST(Config.USER_LIST_PARTNERS_PATH)
    Observable<Response<JsonElement>> sendUserPartnersListRequest(@Body RequestPartnersPojo body);

    @Headers(Config.CONTENT_TYPE)
    @POST(Config.ADVERT_PATH)
    Observable<Response<JsonElement>> sendAdvertRequest(@Body RequestAdvertPojo body);

    @Headers(Config.CONTENT_TYPE)
    @POST(Config.USER_PROFILE_PATH)
    Observable<Response<JsonElement>> sendUserProfileRequest(@Body RequestPartnersPojo body);

    @Headers(Config.CONTENT_TYPE)
    @POST(Config.MAP_PATH)
    Observable<Response<JsonElement>> sendMapListRequest(@Body RequestUpdateDBMapsPojo body);

    /**
     * This call and sendPaymentRequestInst post the same RequestPaymentPojo to two different
     * paths; the caller chooses which one.
     */
    @Headers(Config.CONTENT_TYPE)
    @POST(Config.PAYMENT_PATH)
    Observable<Response<JsonElement>> sendPaymentRequest(@Body RequestPaymentPojo body);

    @Headers(Config.CONTENT_TYPE)
    @POST(Config.PAYMENT_PATH_INST)
    Observable<Response<JsonElement>> sendPaymentRequestInst(@Body RequestPaymentPojo body);

    @Headers(Config.CONTENT_TYPE)
    @POST(Config.REGISTRATION_ID_PATH)
    Observable<Response<JsonElement>> sendRegistrationIDRequest(@Body RequestRegistrationIDPojo body);

    @Headers(Config.CONTENT_TYPE)
    @POST(Config.MESSAGE_STATUS_PATH)
    Observable<Response<JsonElement>> sendConfirmPushRequest(@Body RequestConfirmPushPojo body);

    @Headers(Config.CONTENT_TYPE)
    @POST(Config.MESSAGE_SEND_PATH)
    Observable<Response<JsonElement>> sendMessageRequest(@Body RequestSendMessagePojo body);

    @Headers(Config.CONTENT_TYPE)
    @POST(Config.MESSAGES_HISTORY_PATH)
    Observable<Response<JsonElement>> sendMessagesHistoryRequest(@Body RequestMessagesHistoryPojo body);

    @Headers(Config.CONTENT_TYPE)
    @POST(Config.MESSAGES_HISTORY_DETAIL_PATH)
    Observable<Response<JsonElement>> sendMessagesDetailRequest(@Body RequestMessengerDetailsPojo body);

    /**
     * There is no Headers annotation because Retrofit sets the multipart content type and boundary
     * itself. Each params entry becomes a text part named by its map key, and file must already
     * carry its form name and filename.
     */
    @Multipart
    @POST(Config.MESSAGE_SEND_IMAGE_PATH)
    Observable<Response<JsonElement>> sendMessageWithImageRequest(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    /**
     * Same multipart shape as the image message: the profile fields go in params and the picture
     * goes in file.
     */
    @Multipart
    @POST(Config.USER_PROFILE_REDACT_PATH)
    Observable<Response<JsonElement>> sendChangeProfileDataRequest(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    /**
     * A task answer as a form: the task id, the answer value, the trade point with its
     * coordinates, the user and (second form) a text. Null fields are left out.
     */
    @FormUrlEncoded
    @POST(Config.SEND_TASK)
    Observable<Response<JsonElement>> sendTaskRequest(@Field("id") String id, @Field("value") String value, @Field("tp_id") String tpId,
                                                      @Field("tp_x") String tpX, @Field("tp_y") String tpY, @Field("user_id") String userId);

    /**
     * Same path as the six-argument form, plus the txt field; use that shorter form when there is
     * no text.
     */
    @FormUrlEncoded
    @POST(Config.SEND_TASK)
    Observable<Response<JsonElement>> sendTaskRequest(@Field("id") String id, @Field("value") String value, @Field("tp_id") String tpId,
                                                      @Field("tp_x") String tpX, @Field("tp_y") String tpY, @Field("user_id") String userId,
                                                      @Field("txt") String txt);

    /**
     * Answers a photo task: the text fields go in params and a single image goes in file.
     */
    @Multipart
    @POST(Config.SEND_IMAGE_TASK)
    Observable<Response<JsonElement>> sendPhotoTask(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    /**
     * Array form for sending several images in one request; each element of files becomes its own
     * part after the params parts.
     */
    @Multipart
    @POST(Config.SEND_IMAGE_TASK)
    Observable<Response<JsonElement>> sendPhotoTask(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part[] files);

    @Headers(Config.CONTENT_TYPE)
    @POST(Config.CHEC_IN_PATH)
    Observable<Response<JsonElement>> sendCheckInRequest(@Body RequestCheckIn body);

    @Headers(Config.CONTENT_TYPE)
    @POST(Config.SET_CARD_PATH)
    Observable<Response<JsonElement>> sendSetCardRequest(@Body RequestSetCardPojo body);

    @Headers(Config.CONTENT_TYPE)
    @POST(Config.CHEC_TASK_PATH)
    Observable<Response<JsonElement>> sendCheckTaskRequest(@Body RequestCheckTask body);

    @Headers(Config.CONTENT_TYPE)
    @POST(Config.TRANSACTION_LIST_PATH)
    Observable<Response<JsonElement>> sendTransactionListRequest(@Body RequestTransactionsPojo body);

    @Headers(Config.CONTENT_TYPE)
    @POST(Config.ORDER_LIST_PATH)
    Observable<Response<JsonElement>> sendOrderListRequest(@Body RequestTaskOrdersItems body);

    @Headers(Config.CONTENT_TYPE)
    @POST(Config.LANG_PATH)
    Observable<Response<JsonElement>> sendLangRequest(@Body RequestLangPojo body);

    /**
     * Like the first registration step, this answer is read as raw text rather than parsed as
     * JSON.
     */
    @Headers(Config.CONTENT_TYPE)
    @POST(Config.CERT_STATUS_PATH)
    Observable<Response<String>> sendCloseCert(@Body RequestCloseCertPojo body);

    /**
     * On the config server: answers the base URL of the backend as plain text.
     */
    @GET(Config.CONFIG_PATH)
    Observable<Response<String>> sendGetURL();
}
