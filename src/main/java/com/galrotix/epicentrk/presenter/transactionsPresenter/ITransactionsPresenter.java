/*
 * Contract a transactions screen calls to load payment history and upload a photo.
 */
package com.galrotix.epicentrk.presenter.transactionsPresenter;

/**
 * <p>
 * Interface ITransactionsPresenter
 */
public interface ITransactionsPresenter {

    void getTransactionList();


    void sendPhotoAdd(final String photoPath, final String codec);
}
