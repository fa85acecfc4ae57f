/*
 * Holds a clicked notification's action string and, optionally, a ChatEntry; both fields stay
 * mutable after construction.
 */
package com.galrotix.epicentrk.event;

import com.galrotix.epicentrk.model.ChatEntry;

public class NotificationClickEvent {

    private String action;
    /**
     * Stays null unless setEntry is called, because the constructor sets only the action.
     */
    private ChatEntry entry;

    public NotificationClickEvent(String actionValue) {
        this.action = actionValue;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public ChatEntry getEntry() {
        return entry;
    }

    public void setEntry(ChatEntry entry) {
        this.entry = entry;
    }

    @Override
    public String toString() {
        return "NotificationClickEvent{" +
                "action='" + action + '\'' +
                ", entry=" + entry +
                '}';
    }
}
