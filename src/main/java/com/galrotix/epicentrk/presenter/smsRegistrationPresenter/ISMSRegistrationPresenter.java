/*
 * Declares the single call that submits the SMS registration form.
 */
package com.galrotix.epicentrk.presenter.smsRegistrationPresenter;

public interface ISMSRegistrationPresenter {

    void sendUserRegistrationRequest(String phoneNumber, String smsCode, String pin, String name, String email);
}
