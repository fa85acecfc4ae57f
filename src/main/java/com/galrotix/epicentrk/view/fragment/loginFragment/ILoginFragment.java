/*
 * View operations for the login screen on top of the base fragment contract: progress display,
 * input reset and closing.
 */
package com.galrotix.epicentrk.view.fragment.loginFragment;

import com.galrotix.epicentrk.view.fragment.IBaseFragment;

public interface ILoginFragment extends IBaseFragment {


    void showProgressBar();

    void hideProgressBar();


    void clearText();

    void finishActivity();
}
