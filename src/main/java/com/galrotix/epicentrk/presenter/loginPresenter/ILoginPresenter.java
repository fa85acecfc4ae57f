/*
 * Contract for starting a login from a user-entered PIN.
 */
package com.galrotix.epicentrk.presenter.loginPresenter;

public interface ILoginPresenter {

    void login(String pin);

}
