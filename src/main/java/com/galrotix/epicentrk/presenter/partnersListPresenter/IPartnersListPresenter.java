/*
 * Contract for loading the partner list and one advert by ID.
 */
package com.galrotix.epicentrk.presenter.partnersListPresenter;

public interface IPartnersListPresenter {
    void getPartnersList();
    void getAdvert(int advertId);

}
