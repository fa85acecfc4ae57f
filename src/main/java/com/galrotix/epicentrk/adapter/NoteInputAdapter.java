/*
 * Edits a list of note rows that the activity owns. Typing goes straight into the bound
 * NoteInputItem through text watchers, without any notify. The add and remove buttons ask
 * ConsNoteInputActivity to change the list and then announce the change. A touch on the drag
 * handle starts an ItemTouchHelper drag through StartDragListener, and ItemMoveCallback calls back
 * into canMove and onRowMoved. The add row must stay last, since canMove refuses it both as the
 * dragged row and as a target.
 */
package com.galrotix.epicentrk.adapter;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.adapter.callback.ItemMoveCallback;
import com.galrotix.epicentrk.adapter.callback.StartDragListener;
import com.galrotix.epicentrk.data.NoteInputItem;
import com.galrotix.epicentrk.view.activity.ConsNoteInputActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Rows of a consignment note: article and count fields, a drag handle and a remove button. The
 * last item (addItem true) is not data: it shows only the button that adds a row before it.
 */
public class NoteInputAdapter extends RecyclerView.Adapter<NoteInputAdapter.NoteHolder> implements ItemMoveCallback.ItemTouchHelperContract {

    private final ConsNoteInputActivity activity;
    private final StartDragListener startDragListener;
    /**
     * setData keeps the given list itself, and the add and remove notifications assume the
     * activity has already changed this same list.
     */
    private ArrayList<NoteInputItem> data = new ArrayList<>();

    public NoteInputAdapter(ConsNoteInputActivity activity, StartDragListener startDragListener) {
        this.activity = activity;
        this.startDragListener = startDragListener;
    }

    public void setData(ArrayList<NoteInputItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public ArrayList<NoteInputItem> getData() {
        return data;
    }

    @Override
    public NoteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_input, parent, false));
    }

    @Override
    public void onBindViewHolder(NoteHolder holder, int position) {
        NoteInputItem item = data.get(position);
        // bound is cleared before setText because the watchers fire on setText; otherwise the new
        // item's text would be written into the item the recycled holder showed before.
        holder.bound = null;
        holder.llItem.setVisibility(item.isAddItem() ? View.GONE : View.VISIBLE);
        holder.btnAdd.setVisibility(item.isAddItem() ? View.VISIBLE : View.GONE);
        holder.etArticle.setText(item.getArticle());
        holder.etCount.setText(item.getCount());
        holder.bound = item;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public boolean canMove(int position) {
        // Also rejects NO_POSITION (-1) and any other out-of-range position, as well as the add
        // row.
        return position >= 0 && position < data.size() && !data.get(position).isAddItem();
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // ItemTouchHelper reports a drag one step at a time, so a single swap per call walks the
        // row to its place.
        Collections.swap(data, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    class NoteHolder extends RecyclerView.ViewHolder {
        View llItem;
        EditText etArticle;
        EditText etCount;
        ImageView ivDrag;
        ImageView ivRemove;
        Button btnAdd;
        NoteInputItem bound;

        @SuppressLint("ClickableViewAccessibility")
        NoteHolder(View itemView) {
            super(itemView);
            llItem = itemView.findViewById(R.id.ll_note_item);
            etArticle = itemView.findViewById(R.id.et_article);
            etCount = itemView.findViewById(R.id.et_count);
            ivDrag = itemView.findViewById(R.id.iv_drag);
            ivRemove = itemView.findViewById(R.id.iv_remove);
            btnAdd = itemView.findViewById(R.id.btn_add_item);

            etArticle.addTextChangedListener(new FieldWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (bound != null) bound.setArticle(s.toString());
                }
            });
            etCount.addTextChangedListener(new FieldWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (bound != null) bound.setCount(s.toString());
                }
            });
            ivDrag.setOnTouchListener((v, event) -> {
                // Starts the drag as soon as the handle is pressed; returning false leaves the
                // touch to other handlers.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) startDragListener.requestDrag(this);
                return false;
            });
            ivRemove.setOnClickListener(v -> {
                // NO_POSITION comes up while the row is already being removed or laid out, and
                // such a click is ignored.
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                activity.removeItem(pos);
                notifyItemRemoved(pos);
            });
            btnAdd.setOnClickListener(v -> {
                activity.addItem();
                // Example: three rows plus the add row make four items; after addItem there are
                // five, and the new row is announced at index 3, just before the add row.
                notifyItemInserted(data.size() - 2);
            });
        }
    }

    /**
     * Fills in the two callbacks the watchers do not use, so each field watcher only overrides
     * afterTextChanged.
     */
    private abstract static class FieldWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
