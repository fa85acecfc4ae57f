/*
 * Lets ItemTouchHelper reorder rows up and down while the adapter decides which positions take
 * part. The dragged row is checked when its movement flags are asked for, the target row when a
 * move is proposed, and each accepted move is handed to onRowMoved.
 */
package com.galrotix.epicentrk.adapter.callback;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical drag-to-reorder for the rows of an adapter that implements
 * ItemTouchHelperContract. Drags start from the row's handle (StartDragListener), not a long press,
 * and swiping is off.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero flags mean a refused row cannot be dragged at all.
        if (!mAdapter.canMove(viewHolder.getAdapterPosition())) return makeMovementFlags(0, 0);
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Refusing the target keeps a fixed row, such as a trailing add row, from being swapped
        // out of its place.
        if (!mAdapter.canMove(target.getAdapterPosition())) return false;
        mAdapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    public interface ItemTouchHelperContract {

        boolean canMove(int position);

        void onRowMoved(int fromPosition, int toPosition);
    }
}
