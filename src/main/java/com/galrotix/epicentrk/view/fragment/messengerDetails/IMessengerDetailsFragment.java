/*
 * Extends the messenger fragment contract with a single call that hands a list of chat entries to
 * the view.
 */
package com.galrotix.epicentrk.view.fragment.messengerDetails;

import com.galrotix.epicentrk.model.ChatEntry;
import com.galrotix.epicentrk.view.IMessengerFragment;

import java.util.List;

public interface IMessengerDetailsFragment extends IMessengerFragment {

    void setTransactionsList(List<ChatEntry> entry);
}
