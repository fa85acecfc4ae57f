package com.galrotix.epicentrk.tools;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds the given offset above every item of a vertical list; a negative offset makes the items
 * overlap by that many pixels.
 */
public class ItemDecorator extends RecyclerView.ItemDecoration {
    private final int offset;

    public ItemDecorator(int offset) {
        this.offset = offset;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.top = offset;
    }
}
