/*
 * Declares the network calls of the app, each returning an RxJava 1 Observable that emits a
 * Retrofit Response. Callers such as TransactionsPresenter pick the subscribe and observe threads
 * themselves and check isSuccessful before reading the body. Most calls take one request object
 * and yield a JsonElement body, while three yield a raw String body. The multipart calls take a
 * map of named text parts plus one or several file parts.
 */
package com.galrotix.epicentrk.repository;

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
import com.google.gson.JsonElement;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

import rx.Observable;

/**
 * <p>
 * Interface IModel
 */
public interface IModel {

    /**
     * Yields a String body, unlike the registration and login calls below, which yield JSON.
     */
    Observable<Response<String>> sendFirstRequest(RequestFirstRegistrationPojo requestFirstRegistrationPojo);

    Observable<Response<JsonElement>> sendUserRegistrationRequest(RequestSecondRegistrationPojo requestSecondRegistrationPojo);

    Observable<Response<JsonElement>> sendUserRegistrationLoginRequest(RequestAuthorizationLoginPojo requestAuthorizationLoginPojo);

    Observable<Response<JsonElement>> sendUserPartnersListRequest(RequestPartnersPojo requestPartnersPojo);

    Observable<Response<JsonElement>> sendAdvertRequest(RequestAdvertPojo requestAdvertPojo);

    /**
     * Takes the same request type as the partners list call but maps to a separate API method.
     */
    Observable<Response<JsonElement>> sendUserProfileRequest(RequestPartnersPojo requestPartnersPojo);

    Observable<Response<JsonElement>> sendMapRequest(RequestUpdateDBMapsPojo requestUpdateDBMapsPojo);

    Observable<Response<JsonElement>> sendPaymentRequest(RequestPaymentPojo requestPaymentPojo);

    /**
     * Same request type as sendPaymentRequest, delegated to a separate API method.
     */
    Observable<Response<JsonElement>> sendPaymentRequestInst(RequestPaymentPojo requestPaymentPojo);

    Observable<Response<JsonElement>> sendRegistrationIDRequest(RequestRegistrationIDPojo registrationIDPojo);

    Observable<Response<JsonElement>> sendConfirmPushRequest(RequestConfirmPushPojo requestConfirmPushPojo);

    Observable<Response<JsonElement>> sendMessageRequest(RequestSendMessagePojo requestSendMessagePojo);

    Observable<Response<JsonElement>> sendMessagesHistoryRequest(RequestMessagesHistoryPojo requestMessagesHistoryPojo);

    /**
     * Map keys become form field names; the single Part carries the attached file.
     */
    Observable<Response<JsonElement>> sendMessageWithImageRequest(Map<String, RequestBody> requestBodyMap, MultipartBody.Part file);

    Observable<Response<JsonElement>> sendChangeProfileDataRequest(Map<String, RequestBody> requestBodyMap, MultipartBody.Part file);

    Observable<Response<JsonElement>> sendTaskRequest(final String id, final String value, final String tpId, final String tpX, final String tpY, final String userId);

    /**
     * Overload adding txt at the end; the first six parameters keep the order of the six-argument
     * form, all strings, including the coordinates.
     */
    Observable<Response<JsonElement>> sendTaskRequest(final String id, final  String value ,final String tpId,final String tpX, final String tpY, final String userId,final String txt);

    Observable<Response<JsonElement>> sendPhotoTask(Map<String, RequestBody> params, MultipartBody.Part file);

    /**
     * The array form lets several file parts share one request; TransactionsPresenter uses it with
     * a one-element array.
     */
    Observable<Response<JsonElement>> sendPhotoTask(Map<String, RequestBody> params, MultipartBody.Part[] file);

    Observable<Response<JsonElement>> sendCheckInRequest(RequestCheckIn requestCheckIn);

    Observable<Response<JsonElement>> sendSetCardRequest(RequestSetCardPojo requestSetCardPojo);

    Observable<Response<JsonElement>> sendCheckTaskRequest(RequestCheckTask requestCheckTask);

    /**
     * Expects a request already signed by the caller, as TransactionsPresenter does before calling
     * it.
     */
    Observable<Response<JsonElement>> sendTransactionListRequest(RequestTransactionsPojo requestTransactionsPojo);

    Observable<Response<JsonElement>> sendOrderListRequest(RequestTaskOrdersItems requestTaskOrdersItems);

    Observable<Response<JsonElement>> sendLangRequest(RequestLangPojo requestLangPojo);

    /**
     * Like sendFirstRequest, returns the body as a String.
     */
    Observable<Response<String>> sendCloseCert(RequestCloseCertPojo requestCloseCertPojo);

    /**
     * Takes no arguments; its implementation goes through a separate configuration API rather than
     * the main one.
     */
    Observable<Response<String>> sendGetURL();

    Observable<Response<JsonElement>> sendMessagesDetailRequest(RequestMessengerDetailsPojo requestMessengerDetailsPojo);
}
