/*
 * Implements IModel as thin pass-throughs. Each method calls ApiModule.getApiInterface() when
 * invoked and returns that interface's Observable unchanged, with no threading, retries, caching
 * or error mapping. Nothing is subscribed here, so callers decide when and on which threads
 * requests run. sendGetURL alone uses ApiModule's configuration interface. Several methods forward
 * to API methods with different names, so a search of the API interface by this class's names can
 * miss them.
 */
package com.galrotix.epicentrk.repository;

import android.util.Log;

import com.galrotix.epicentrk.repository.api.ApiModule;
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
 * Class Model
 */
public class Model implements IModel {


    @Override
    public Observable<Response<String>> sendFirstRequest(final RequestFirstRegistrationPojo requestFirstRegistrationPojo) {
        // Forwards to sendFirstRequestRegistration; the response body stays a raw String.
        return ApiModule.getApiInterface().sendFirstRequestRegistration(requestFirstRegistrationPojo);
    }

    @Override
    public Observable<Response<JsonElement>> sendUserRegistrationRequest(final RequestSecondRegistrationPojo requestSecondRegistrationPojo) {
        return ApiModule.getApiInterface().sendUserRegistrationRequest(requestSecondRegistrationPojo);
    }

    @Override
    public Observable<Response<JsonElement>> sendUserRegistrationLoginRequest(final RequestAuthorizationLoginPojo requestAuthorizationLoginPojo) {
        // The login request goes to sendUserAuthorizationLoginRequest, not to a method of the same
        // name.
        return ApiModule.getApiInterface().sendUserAuthorizationLoginRequest(requestAuthorizationLoginPojo);
    }

    @Override
    public Observable<Response<JsonElement>> sendUserPartnersListRequest(RequestPartnersPojo requestPartnersPojo) {
        // Request objects are passed straight through; this class makes no argument checks of its
        // own.
        return ApiModule.getApiInterface().sendUserPartnersListRequest(requestPartnersPojo);
    }

    @Override
    public Observable<Response<JsonElement>> sendAdvertRequest(final RequestAdvertPojo requestAdvertPojo) {
        return ApiModule.getApiInterface().sendAdvertRequest(requestAdvertPojo);
    }

    @Override
    public Observable<Response<JsonElement>> sendUserProfileRequest(final RequestPartnersPojo requestPartnersPojo) {
        // Same request type as the partners list but a different API method.
        return ApiModule.getApiInterface().sendUserProfileRequest(requestPartnersPojo);
    }

    @Override
    public Observable<Response<JsonElement>> sendMapRequest(RequestUpdateDBMapsPojo requestUpdateDBMapsPojo) {
        // Forwards to sendMapListRequest, whose name differs from this method's.
        return ApiModule.getApiInterface().sendMapListRequest(requestUpdateDBMapsPojo);
    }

    @Override
    public Observable<Response<JsonElement>> sendPaymentRequest(RequestPaymentPojo requestPaymentPojo) {
        return ApiModule.getApiInterface().sendPaymentRequest(requestPaymentPojo);
    }

    @Override
    public Observable<Response<JsonElement>> sendPaymentRequestInst(RequestPaymentPojo requestPaymentPojo) {
        // Same payload type as sendPaymentRequest; only the target API method differs.
        return ApiModule.getApiInterface().sendPaymentRequestInst(requestPaymentPojo);
    }

    @Override
    public Observable<Response<JsonElement>> sendRegistrationIDRequest(RequestRegistrationIDPojo registrationIDPojo) {
        return ApiModule.getApiInterface().sendRegistrationIDRequest(registrationIDPojo);
    }

    @Override
    public Observable<Response<JsonElement>> sendConfirmPushRequest(RequestConfirmPushPojo requestConfirmPushPojo) {
        return ApiModule.getApiInterface().sendConfirmPushRequest(requestConfirmPushPojo);
    }

    @Override
    public Observable<Response<JsonElement>> sendMessageRequest(final RequestSendMessagePojo requestSendMessagePojo) {
        return ApiModule.getApiInterface().sendMessageRequest(requestSendMessagePojo);
    }

    @Override
    public Observable<Response<JsonElement>> sendMessagesHistoryRequest(final RequestMessagesHistoryPojo requestMessagesHistoryPojo) {
        return ApiModule.getApiInterface().sendMessagesHistoryRequest(requestMessagesHistoryPojo);
    }

    @Override
    public Observable<Response<JsonElement>> sendMessageWithImageRequest(final Map<String, RequestBody> requestBodyMap, final MultipartBody.Part file) {
        // The map and part are forwarded as given, so part names and content types are set by the
        // caller.
        return ApiModule.getApiInterface().sendMessageWithImageRequest(requestBodyMap, file);
    }

    @Override
    public Observable<Response<JsonElement>> sendChangeProfileDataRequest(final Map<String, RequestBody> requestBodyMap, final MultipartBody.Part file) {
        return ApiModule.getApiInterface().sendChangeProfileDataRequest(requestBodyMap, file);
    }

    @Override
    public Observable<Response<JsonElement>> sendTaskRequest(final String id,final String value,final String tpId,final String tpX,final String tpY,final String userId) {
        // Argument order is kept exactly; since every parameter is a String, swapping tpX and tpY
        // at a call site would compile without error.
        return ApiModule.getApiInterface().sendTaskRequest(id,value,tpId,tpX,tpY,userId);
    }

    @Override
    public Observable<Response<JsonElement>> sendTaskRequest(final String id, final  String value ,final String tpId,final String tpX, final String tpY, final String userId, final String txt) {
        // The seven-argument overload adds txt after userId and otherwise matches the six-argument
        // form.
        return ApiModule.getApiInterface().sendTaskRequest(id,value,tpId,tpX,tpY,userId,txt);
    }

    @Override
    public Observable<Response<JsonElement>> sendPhotoTask(Map<String, RequestBody> params, MultipartBody.Part file){
        // Single-part overload; TransactionsPresenter calls the array overload below instead.
        return ApiModule.getApiInterface().sendPhotoTask(params, file);
    }

    @Override
    public Observable<Response<JsonElement>> sendPhotoTask(Map<String, RequestBody> params, MultipartBody.Part[] file){
        // The only logging in this class: a debug line is written on each call, before delegating.
        Log.d("Model_send_mul","sending PhotoTask");
        return ApiModule.getApiInterface().sendPhotoTask(params, file);
    }

    @Override
    public Observable<Response<JsonElement>> sendCheckInRequest(final RequestCheckIn requestCheckIn) {
        return ApiModule.getApiInterface().sendCheckInRequest(requestCheckIn);
    }

    @Override
    public Observable<Response<JsonElement>> sendSetCardRequest(final RequestSetCardPojo requestSetCardPojo) {
        return ApiModule.getApiInterface().sendSetCardRequest(requestSetCardPojo);
    }

    @Override
    public Observable<Response<JsonElement>> sendCheckTaskRequest(RequestCheckTask requestCheckTask) {
        return ApiModule.getApiInterface().sendCheckTaskRequest(requestCheckTask);
    }

    @Override
    public Observable<Response<JsonElement>> sendTransactionListRequest(final RequestTransactionsPojo requestTransactionsPojo) {
        // Gets the request after RequestSignatureManager.sign has run in TransactionsPresenter;
        // nothing is added or changed here.
        return ApiModule.getApiInterface().sendTransactionListRequest(requestTransactionsPojo);
    }

    @Override
    public Observable<Response<JsonElement>> sendOrderListRequest(final RequestTaskOrdersItems requestTaskOrdersItems) {
        return ApiModule.getApiInterface().sendOrderListRequest(requestTaskOrdersItems);
    }


    @Override
    public Observable<Response<JsonElement>> sendLangRequest(RequestLangPojo data) {
        return ApiModule.getApiInterface().sendLangRequest(data);
    }

    @Override
    public Observable<Response<String>> sendCloseCert(RequestCloseCertPojo data) {
        // Returns a String body, like sendFirstRequest.
        return ApiModule.getApiInterface().sendCloseCert(data);
    }

    @Override
    public Observable<Response<String>> sendGetURL() {
        // Uses getConfigApiInterface, so this call is built on a different interface from every
        // other method here.
        return ApiModule.getConfigApiInterface().sendGetURL();
    }
    @Override
    public Observable<Response<JsonElement>> sendMessagesDetailRequest(final RequestMessengerDetailsPojo requestMessengerDetailsPojo) {
        // Forwards the details request unchanged, like the other JSON calls.
        return ApiModule.getApiInterface().sendMessagesDetailRequest(requestMessengerDetailsPojo);
    }
}
