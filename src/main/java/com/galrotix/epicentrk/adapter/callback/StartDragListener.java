/*
 * Callback that asks for dragging to begin on a given RecyclerView row.
 */
package com.galrotix.epicentrk.adapter.callback;

import androidx.recyclerview.widget.RecyclerView;

public interface StartDragListener {

    void requestDrag(RecyclerView.ViewHolder viewHolder);
}
