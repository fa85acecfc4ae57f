/*
 * Contract between the transaction history screen, its presenter and its list adapter: delivering
 * the loaded list, supplying a Context, starting a photo capture for an entry and redrawing it.
 */
package com.galrotix.epicentrk.view.fragment.transactionsFragment;

import android.content.Context;

import com.galrotix.epicentrk.repository.data.HistoryDetail;
import com.galrotix.epicentrk.view.fragment.IBaseFragment;

import java.util.List;

public interface ITransactionsFragment extends IBaseFragment {
    void setTransactionsList(List<HistoryDetail> transactions);

    Context getContext();

    void takePhoto(String codecID, HistoryDetail item, int pos);

    void reload();
}
