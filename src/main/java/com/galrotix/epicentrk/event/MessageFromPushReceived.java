/*
 * Wraps one ChatEntry in a fixed reference, passed along as a single object.
 */
package com.galrotix.epicentrk.event;

import com.galrotix.epicentrk.model.ChatEntry;

public class MessageFromPushReceived {

    private final ChatEntry mChatEntry;

    public MessageFromPushReceived(ChatEntry chatEntry) {
        mChatEntry = chatEntry;
    }

    public ChatEntry getChatEntry() {
        return mChatEntry;
    }
}
