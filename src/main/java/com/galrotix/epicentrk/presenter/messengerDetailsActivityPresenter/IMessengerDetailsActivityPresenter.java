/*
 * Contract for loading one chat entry's detailed message history.
 */
package com.galrotix.epicentrk.presenter.messengerDetailsActivityPresenter;

import com.galrotix.epicentrk.model.ChatEntry;

public interface IMessengerDetailsActivityPresenter {
    void getMessagesDetailsList(ChatEntry mChatEntry);
}
