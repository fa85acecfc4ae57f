package com.galrotix.epicentrk.model;

import java.util.List;

/**
 * The entries of a task group to show under the row at position.
 */
public class ChatEntryPosition {
    private final List<ChatEntry> list;
    private final int position;

    public ChatEntryPosition(List<ChatEntry> list, int position) {
        this.list = list;
        this.position = position;
    }

    public List<ChatEntry> getList() {
        return list;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return "ChatEntryPosition{list=" + list + ", position=" + position + '}';
    }
}
