/*
 * Contract for a presenter that exposes a single getAdvert call.
 */
package com.galrotix.epicentrk.presenter.advertPresenter;

public interface IAdvertPresenter {

    void getAdvert();

}
